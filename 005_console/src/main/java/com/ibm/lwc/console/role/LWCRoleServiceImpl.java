package com.ibm.lwc.console.role;

import com.ibm.lwc.console.utils.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Each registry is kept in memory and saved to its own file, with paths relative to the working
 * directory. Files are written only when loadRepository finds one missing.
 */
public class LWCRoleServiceImpl implements ILWCRoleService
{

    /**
     * The map User_id/Username to Role
     * */
    private Hashtable usrRoleRegistry = new Hashtable();
    /**
     * The Default name for the file in which hashtable saved
     * */
    private String usrRoleMapPath = "UsrRoleMap.dat";

    /**
     * Stores possible roles.
     * */
    private HashSet roleRegistry = new HashSet();
    /**
     * The Default name for the file in which role set is saved
     * */
    private String roleRegistryPath = "RoleRegistry.dat";
	
	private static final String ADMINISTRATOR = "ADMINISTRATOR";
	private static final String DEFAULT_USER = "DEFAULT";
	/** 
	 * Stores the User id/Username for a session, even though
	 * there may be more than one client for a single user at 
	 * any given time..
	 * */
	private String currentUser;

	/**
	 * Constructs the RoleService...
	 * */
    public LWCRoleServiceImpl()
    {
        super();
        // Both registries are loaded before the constructor returns.
        init();

    }

    /**
     * Loads a serialized repository from a persistent file; if the file
     * does not exist yet, it is created with the defaults and null is returned.
     * */
    private Object loadRepository(String path)
    {
		Object rep = null;
		FileInputStream in = null;
        try
        {
 
			File f = new File(path);
			if (f.exists())
			{
				in = new FileInputStream(path);
				Debug.println("Got the File Stream" + path);
				ObjectInputStream s = new ObjectInputStream(in);
				rep = s.readObject();
				Debug.println("rep" + rep.getClass());
			}
			else
			{
				// On first run, saveRepository seeds the matching in-memory registry with defaults
				// and writes it. Null is still returned, so the caller keeps its in-memory object,
				// which now holds those defaults.
				saveRepository(path);
			}
        }
        catch (FileNotFoundException ex)
        {
            Debug.println("file not found" + ex);
			ex.printStackTrace();
        }

        catch (StreamCorruptedException ex)
        {
            Debug.println("stream corrupted ex" + ex);
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            Debug.println("IO Exception loading reg" + ex);
			ex.printStackTrace();
        }
        catch (ClassNotFoundException ex)
        {
			System.err.println(ex);
            ex.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
		if (rep != null)
		{
			Debug.println("returning from loadrep:"+rep+":"+rep.getClass());
		} 
		return rep;
    }

    /**
     * Saves the user-role map or the role set, depending on the path
     * */
    private void saveRepository(String path)
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try
        {
            fos = new FileOutputStream(path);
            oos = new ObjectOutputStream(fos);
            // The path selects which registry is written. Any other path leaves a file holding
            // only the stream header.
            if(path.equals(usrRoleMapPath)){
                if(usrRoleRegistry.isEmpty()){
                    addDefaultUserRoles();
                }
            oos.writeObject(usrRoleRegistry);
            oos.flush();
		 
		}
	  	else if(path.equals(roleRegistryPath)){
		  	if(roleRegistry.isEmpty()){
			  	 addDefaultRoles();
		  	}
		    oos.writeObject(roleRegistry);
	    	oos.flush();
	  	}
		
		

        }
        catch (FileNotFoundException e)
        {
			e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (oos != null)
                {
                    oos.close();
                }
                else if (fos != null)
                {
                    fos.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

     /**
     * Preloads the user-role map
     * */
private void addDefaultUserRoles(){
    // Used only when the map is empty at save time. Both users map to ADMINISTRATOR.
    usrRoleRegistry.put("root", ADMINISTRATOR);

    usrRoleRegistry.put("Administrator", ADMINISTRATOR);
}
/**
     * Default roles for the application
     * */
private void addDefaultRoles(){
	// These roles must be in the set before setRole will assign them.
	roleRegistry.add(ADMINISTRATOR);
	roleRegistry.add(DEFAULT_USER);

}
    /**
     * Loads the role set from a persistent file.
     * */
    private boolean loadRoleRegistry()
    {
        boolean success = true;
        Debug.println("loadRoleRegistry");
        HashSet hs = null;
        // If the file holds another type, this cast throws ClassCastException, which is not caught
        // here.
        hs = (HashSet)loadRepository(roleRegistryPath);
        // Null, from a missing or unreadable file, keeps the current set.
        if(hs!= null){
            roleRegistry = hs;
        }
        return success;
    }
    /**
     * Loads user-role map from a persistent file.
     * */
    public boolean loadUsrRoleRegistry()
    {
        boolean success = true;
        Debug.println("loadusrroleregistry");
        Hashtable hs = null;
            hs =  (Hashtable)loadRepository(usrRoleMapPath);
            Debug.println("hashtable" + hs);
            if(hs != null){
            usrRoleRegistry = hs;
        }
        return success;
    }


    /**
     * Returns the Role associated with the <strong>user name</strong>
     * @param usr  String
     *
     * @return   The Role for the User provided
     */
    public java.lang.String getRole(java.lang.String usr)
    {
        // Users with no entry get DEFAULT. A null usr makes Hashtable throw NullPointerException.
        String rl = DEFAULT_USER;
        if (usrRoleRegistry.containsKey(usr))
        {
            rl = ((String) usrRoleRegistry.get(usr));
        }
        return rl;
    }

    /**
     * Sets the role for the user
     * @param usr  String
     * @param role  The role to set
     */
    public void setRole(String usr, String role)
    {
        // Only roles already in the role set are assigned. Unknown roles are logged and ignored,
        // so call addRole first.
        if (roleRegistry.contains(role))
        {
            usrRoleRegistry.put(usr, role);
        }
		else{
			Debug.println("No such Role exists!" + role);
		}
    }

    /**
     * Sets the current user name. This name is used in
     * getCurrentUserRole()
     * @param usr     Current user
     * @see             getCurrentUserRole()
     */
    public void setCurrentUser(String usr)
    {
        Debug.println("set the current user" + usr);
        currentUser = usr;
    }

    public java.lang.String getCurrentUser()
    {
        return currentUser;
    }

    /**
     * Returns the role associated with the current user.
     * @return the current user Role
     * @see             setCurrentUser()
     */
    public java.lang.String getCurrentUserRole()
    {
        String rl = null;

        // Returns null rather than DEFAULT when no current user has been set.
        if (currentUser != null)
        {
            rl = getRole(currentUser);
        }
        else
        {
            Debug.println("Current user not set!!!");
        }
        return rl;
    }

    /**
     * Init the RoleService
     */
    public void init()
    {
        Debug.println("roleservice: init");
        loadUsrRoleRegistry();
        Debug.println("loaded user registry");
        loadRoleRegistry();
        Debug.println("loaded role registry");

    }

    /**
     * Adds a role to the registry
     * @param role      Role to add
     */
    public void addRole(java.lang.String role)
    {
        // Adding a role that already exists changes nothing, since this is a set. The change stays
        // in memory and is not saved.
        roleRegistry.add(role);

    }

    /**
     * Removes a role from the registry
     * @param role      Role to remove
     * @pre at least one role left
     */
    public void removeRole(java.lang.String role)
    {
        // TODO: not implemented yet

    }

    /**
     * List of available roles
     * @pre at the least one role should exist
     * @return  all available roles
     */
    public java.lang.String[] getRoleList()
    {
        String[] roleList = null;
        // The order follows HashSet iteration and is unspecified. An empty set gives an empty
        // array.
        roleList = (String[]) roleRegistry.toArray(new String[0]);
        return roleList;
    }


}
