/*
 * Holds no state or requests and only inherits what BaseViewModel provides.
 */
package com.zentemex.chain.model

class LargeImgModel : BaseViewModel() {

}
