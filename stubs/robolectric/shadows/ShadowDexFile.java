package shadows;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;

/**
 * The host's part of ARouter under Robolectric: ARouter finds its route tables by listing the
 * classes of the APK's dex files, and under Robolectric there is no dex. This shadow lists the
 * classes of ARouter's route package that the class path's folders hold instead.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected static DexFile loadDex(String sourcePathName, String outputPathName, int flags) throws IOException {
        return new DexFile(sourcePathName);
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> roots = ShadowDexFile.class.getClassLoader().getResources(ROUTES);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) {
                String[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
                for (String file : files == null ? new String[0] : files) {
                    if (file.endsWith(".class") && !file.contains("$1")) {
                        names.add((ROUTES + "/" + file.substring(0, file.length() - ".class".length())).replace('/', '.'));
                    }
                }
            }
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {
    }
}
