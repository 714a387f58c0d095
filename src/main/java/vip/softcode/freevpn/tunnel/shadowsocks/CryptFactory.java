/*
 * Maps each supported cipher name to the name of the class that implements it, and builds ICrypt
 * instances from that map by reflection. The map is filled once, when the class loads, from the
 * getCiphers maps of four crypt classes. get looks up the class name and passes getObj alternating
 * type and value pairs, so a (String, String) constructor is called with the cipher name and
 * password. Reflection failures are printed or logged rather than thrown, so callers get null
 * back.
 */
package vip.softcode.freevpn.tunnel.shadowsocks;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class CryptFactory {
    /**
     * Built once when the class loads; if two getCiphers maps share a key, the later putAll wins.
     */
    private final static Map<String, String> crypts = new HashMap<String, String>() {
        {
            putAll(AesCrypt.getCiphers());
            putAll(CamelliaCrypt.getCiphers());
            putAll(BlowFishCrypt.getCiphers());
            putAll(SeedCrypt.getCiphers());
        }
    };

    private static Logger logger = Logger.getLogger(CryptFactory.class.getName());

    public static boolean isCipherExisted(String name) {
        // A key mapped to a null class name counts as absent here.
        return crypts.get(name) != null;
    }

    public static ICrypt get(String typeName, String password) {
        ICrypt result = null;
        // An unknown name gives null here; Class.forName(null) then throws inside getObj, which
        // catches it, so get returns null.
        String cipher = crypts.get(typeName);
        try {
            result = (ICrypt) getObj(cipher, String.class, typeName, String.class, password);
        } catch (Exception e) {
            logger.info(e.getMessage());
        }
        return result;
    }

    public static List<String> getSupportedCiphers() {
        // Sorts a copy of the keys, so callers can change the list without touching the map.
        ArrayList<String> result = new ArrayList<>(crypts.keySet());
        Collections.sort(result);
        return result;
    }

    /**
     * With params ("X", String.class, "a", String.class, "b"), the types become [String, String]
     * and the values ["a", "b"]; an odd count of params builds nothing and returns null.
     */
    public static Object getObj(String classname, Object... params) {
        Object result = null;
        try {
            Class classz = Class.forName(classname);
            if (params.length == 0) {
                result = classz.newInstance();
            } else if ((params.length & 1) == 0) {
                // params alternate: parameter type, argument value
                Class[] classes = new Class[params.length / 2];
                for (int i = 0, j = 0; i < params.length; i += 2, j++) {
                    classes[j] = (Class) params[i];
                }
                Constructor constructor = classz.getConstructor(classes);

                Object[] values = new Object[params.length / 2];
                for (int i = 1, j = 0; i < params.length; i += 2, j++) {
                    values[j] = params[i];
                }
                result = constructor.newInstance(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
