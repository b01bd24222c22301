/*
 * Command-line tool that reads a password given as "-pw <value>", XORs its ISO-8859-1 bytes
 * against a repeating 8-byte key, Base64-encodes the result and prints it with the "[xor] " tag in
 * front. main calls getCmdParam and then encrypt, and prints only when a password was parsed.
 */
package com.ibm.lwi.utils.cli;

import com.ibm.pvc.util.BASE64Encoder;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class EncryptPwForWebContainer{
	
	private String CLASSNAME = EncryptPwForWebContainer.class.getName();
	private String PACKAGENAME = EncryptPwForWebContainer.class.getPackage().getName();
	private Logger logger = Logger.getLogger(PACKAGENAME);
	
    public static Locale currentLocale = Locale.getDefault();
    public static ResourceBundle msgs = ResourceBundle.getBundle("com.ibm.lwi.utils.LWIUtils", currentLocale);
 
	private static final byte[] key = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 }; //8-byte Security Key
    private static final String xorTag="[xor] ";
    
    
    /**
     * Returns null when the password is null or when any step throws, because the catch below
     * leaves encryptedValue unset.
     */
    public String encrypt(String password){
		logger.entering(CLASSNAME, "encrypt()", "****");
        
		String encryptedValue = null;
		try{
		    if(password!=null){
	    	 // ISO-8859-1 maps each char to exactly one byte, so the byte count equals the
	    	 // password length.
	    	 byte[] passBytes = password.getBytes("8859_1");
	    	 // The key index wraps with i % key.length: the ninth byte (index 8) uses key[0]
	    	 // again.
	    	 for (int i=0; i < passBytes.length; i++)
	             passBytes[i] = (byte)(0x000000FF & (int)((passBytes[i] ^ key[i%key.length])));
	    	 
	    	 encryptedValue = xorTag + new String(com.ibm.pvc.util.BASE64Encoder.encode(passBytes),"8859_1");
		    }
		}catch(Exception e){ }
		
		
		logger.exiting(CLASSNAME, "encrypt()", "****");
		
        return encryptedValue;  
	}

    /**
     * Accepts a password only when the whole argument list is exactly "-pw" plus one value. For
     * {"-pw","secret"}, i moves from 0 to 1, password becomes "secret" and the loop ends. With any
     * other argument count, usage or error text is printed and null is returned.
     */
    private String getCmdParam(String[] arg) {
		String password = null;
	
		// No arguments prints usage, and the loop below does nothing, so null is returned.
		if(arg.length==0){
			System.out.println(msgs.getString("ALR0409I_USAGE"));
		}
		for (int i = 0; i < arg.length; i++) {
	
			if ("-pw".equalsIgnoreCase(arg[i])) {
				if (arg.length == 2) {
					i++;
					password = arg[i];
				} else {
					Object[] args = new Object[1];
					args[0] = new String(arg[i]); 
					System.out.println(MessageFormat.format(msgs.getString("ALR0410E_ERROR"), args));
					System.out.println(msgs.getString("ALR0409I_USAGE"));
	
				}
	
			} else if ("-help".equalsIgnoreCase(arg[i])) {
				System.out.println(msgs.getString("ALR0409I_USAGE"));
			} else {
				Object[] args = new Object[1];
				args[0] = new String(arg[i]); 
				System.out.println(MessageFormat.format(msgs.getString("ALR0410E_ERROR"), args));
				System.out.println(msgs.getString("ALR0409I_USAGE"));
			}
		}
	
		return password;
	
	}
	public static void main(String[] args) {
        
		String mypassword = null; 
        String myencryptedPW = null;
        
        EncryptPwForWebContainer eWC = new EncryptPwForWebContainer();
        mypassword = eWC.getCmdParam(args);
        
        if (mypassword!=null){
        	System.out.println(eWC.encrypt(mypassword));
        }
    } 
}
