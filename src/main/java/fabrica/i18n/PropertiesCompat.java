package fabrica.i18n;

import java.util.Properties;

/**
 * Properties read from a Reader, so the translation file can be UTF-8.
 */
public class PropertiesCompat extends Properties {

}
