package com.just.agentweb;

/**
 * Stand-in for AgentWeb's DefaultWebClient, because AgentWeb is not served: only the ways to open
 * links of other apps.
 */
public class DefaultWebClient {
    public enum OpenOtherPageWays {
        /** Open the other app's link directly. */
        DERECT
    }
}
