package com.ibm.lwi.security.service.authentication;

/**
    This class provides methods that are used to check if an userName/userPass
    pair is valid. The developers may supply their own validation class. To
    change the default action, it is necessary to supply a System.property
    "com.ibm.lwi.authfragment" with the wanted class name. The class must
    implement the IUserSecurity interface, otherwise the error
    ERR_CLASS_NOT_FOUND is reported.

    @see IUserSecurity
 */
public class UserSecurityImpl implements IUserSecurity 
{

    private static final String SECURITY_KEY           = "com.ibm.lwi.authfragment";
    private static final String CLASS_NAME_WIN         = "com.ibm.security.nt.NTUserSecurity";
    private static final String CLASS_NAME_JAAS        = "com.ibm.lwi.security.jaas.JaasUserSecurity";
    /**
     * Created on the first isValid call and kept, so later changes to the property are ignored. It
     * stays null after a failed load, so each later call tries to load it again.
     */
    private IUserSecurity usObj                        = null;
    /**
     * Cleared at the start of every isValid call, so it reflects only the latest call.
     */
    private String lastError                           = null;

    /**
        Checks if the user name/password pair is valid. Returns true if the user is
        valid, false otherwise. 
        <br>To get more details of the error, the getError method can be called
        right after the isValid. <b>
        Be aware of the thread usage!</b>
        
     */
    public boolean isValid(String userName, String userPass)
    {
        // resets the last error
        lastError = null;

        // If the user password is null, it should be converted to an empty
        // string.
        if(userPass==null) {
            userPass = STR_EMPTY;
        }
        //If the usObj instance is null, the instance withe the security logic
        //must be created. 
        if(usObj==null) {
        
            // the createed instance will be based upon the SECURITY_KEY system
            // property, if defined.
            String className = System.getProperty(SECURITY_KEY); 
            // if the property is not defined, an instance of the default 
            // authentication class selected based on the plataform will be 
            // created
            if(className==null||className.length()==0) {
                String parm = System.getProperty("os.name", STR_EMPTY);
                // Upper-casing lets a value such as "Windows 10" match WIN_PREFIX. An unset
                // os.name becomes empty and selects the JAAS class.
                parm = parm.toUpperCase();
                if (parm.startsWith(WIN_PREFIX)) {
                    // this is a win NT family asnd the com.ibm.security.nt
                    // class must be used
                    className = CLASS_NAME_WIN;
                }
                else {
                    // this is not a win NT family machine, and the 
                    // com.ibm.lwi.security.jaas class must be used
                    className = CLASS_NAME_JAAS;
                }
            }
            // uses the java.lang.Class capability of dynamically loading a
            // specific class given it's complete class-name
            try {
                Class secClass   = Class.forName(className);            
                // The class needs a public no-argument constructor. A missing class, a failed
                // construction or a failed cast all end up as ERR_CLASS_NOT_FOUND.
                usObj            = (IUserSecurity)secClass.newInstance();
            }
            catch(Exception exc) {
                exc.printStackTrace();
                // keeps track of the proper error msg
                lastError = IUserSecurity.ERR_CLASS_NOT_FOUND;
            }
        }        
        
        // this flag shall be true only if the user supplied valid user/pass
        boolean success = false;
        // startes by asking the background security class if the user/pass is
        // valid. If usObj is null the value of success is false and the error
        // has been already set
        if(usObj != null ) {
            success = usObj.isValid(userName, userPass);
            // gets last error
            if(!success) {
                // Only set on failure, so a successful call leaves lastError null.
                lastError = (String)usObj.getError();
            }
        }
        return success;
    }

    /**
        Returns the reason by which the last processing failed. It can be called
        just after the isValid call. It returns the key of the message to be
        displayed. 
        <br>To get more details of the error, the getError method can be called
        right after the isValid. <b>
        Be aware of the thread usage!</b>
     */
    public Object getError()
    {
        // returns the last error key;
        return lastError;
    }
    
}
