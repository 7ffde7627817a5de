import Upstream.Utilities.Security;

import javax.swing.JFrame;

/**
 * Checks a registration file and, when it holds no valid registration, asks for one:
 * RegisterExample "<program> <version>" <registration file>
 */
public class RegisterExample {
  public static void main(String[] args) {
    Security security = new Security(args[0], args[1]);
    if (security.isRegistered()) {
      System.out.println("Registered to " + security.user);
    }
    else {
      System.out.println("Not registered");
      boolean registered = security.register(new JFrame());
      System.out.println(registered ? "Registration saved" : "Not registered");
    }
    System.exit(0);
  }
}
