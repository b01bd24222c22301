package examples.login;

import com.ibm.lwi.jaas.JAASConfigFileMerger;
import com.ibm.lwi.security.service.authentication.IUserSecurity;
import com.ibm.lwi.security.service.authentication.UserSecurityImpl;

/**
 * Example caller of IUserSecurity (nothing in the tree calls it). Run from
 * <install>/runtime/base: sets the install's JAAS configuration as LaunchLWI does, then
 * checks a user name and password: CheckUser <user> <password>
 */
public class CheckUser {

  public static void main(String[] args) {
    new JAASConfigFileMerger().overrideBaseConfiguration();
    IUserSecurity security = new UserSecurityImpl();
    boolean valid = security.isValid(args[0], args.length > 1 ? args[1] : null);
    System.out.println(valid ? "valid" : "invalid: " + security.getError());
    System.exit(valid ? 0 : 1);
  }
}
