package com.ibm.lwi.security.service.authentication;

/**
    This interface provides the signatures of the methods that are used to
    check the validity of a userName/userPass pair.

    @see UserSecurityImpl
 */
public interface IUserSecurity
{

    /**
     * This flag indicates that the security fragment class could not be
     * loaded or instantiated.
     */
    final static String ERR_CLASS_NOT_FOUND = "SecurityFragmentClassNotFound";
    /**
     * This flag indicates that the supplied user name and password is invalid
     */
    final static String ERR_USER_OR_PASSWORD = "InvalidUsernameOrPassword";
    /**
     * This flag indicates that it was not possible to create a LoginContext
     */
    final static String ERR_LOGIN_CONTEXT_CREATION = "LoginContextCreationError";
    /**
     * This flag indicates that it was not possible to load the native library
     */
    final static String ERR_LOAD_NATIVE_LIBRARY = "LoadLibraryError";
    /**
     * Value used to check if the platform is based on windows NT
     */
    final static String WIN_PREFIX = "WIN";
    /**
     * Empty string constant
     */
    final static String STR_EMPTY = "";

    /**
     * Returns true only for a valid pair. Implementations called through UserSecurityImpl never
     * receive a null password; it arrives as an empty string.
     */
    public abstract boolean isValid(String userName, String userPass);
    /**
     * UserSecurityImpl casts this result to String, so it must return a String or null.
     */
    public abstract Object getError();

}
