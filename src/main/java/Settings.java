/**
 * Holds two static boolean flags, both initially false, and a log method with an empty body.
 */
public final class Settings {
  
  public static boolean enabled=false;
  public static boolean active=false;
  
  public static void log(String message) {
  }
  
}
