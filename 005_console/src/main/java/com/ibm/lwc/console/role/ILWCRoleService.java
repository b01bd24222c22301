package com.ibm.lwc.console.role;

/**
 * Role registry for the console: a set of known roles, a map from user name to role, and one
 * current user per instance.
 */
public interface ILWCRoleService
{
	
    /**
     * Key used to register and look up the service; it equals this interface's fully qualified
     * name.
     */
    public final static String SERVICE_NAME = "com.ibm.lwc.console.role.ILWCRoleService";
	
	/**
	 * returns the role associated with the <strong>user name</strong>
	 * @param usr   The Userid/Username
	 * @pre a valid user name should be passed
	 * @return  The Role for the User provided
	 */
	public java.lang.String getRole(java.lang.String usr);
	/**
	 * sets the role for the user
	 * @param usr 	The Userid/Username
	 * @param role	The role to set
	 * @pre user, role should be valid strings
	 * @post role specified is associated with usr
	 */
	public void setRole(java.lang.String usr, java.lang.String role);

	/**
	 * Sets the current user name. This name is used in 
	 * getCurrentUserRole()
	 * @param usr	Current user
	 * @see		getCurrentUserRole()
	 * */
	public void setCurrentUser(java.lang.String usr);

	/**
	 * Gets the current user name
	 * @return the current user
	 * */
	public java.lang.String getCurrentUser();

	/**	
	 * Returns the role associated with the current user.
	 * @return the current user Role
	 * @see		setCurrentUser()
	 * */
	public java.lang.String getCurrentUserRole();

	/**
	 * Init the RoleService
	 * */
	public void init();

	/**
	 * Adds a role to the registry
	 * @param role	Role to add
	 * */
	public void addRole(java.lang.String role);
	
	/**
	 * Removes a role from the registry
	 * @param role	Role to remove
	 * @pre at least one role left
	 * */
	public void removeRole(java.lang.String role);

	/** 
	 * List of available roles
	 * @pre at the least one role should exist
	 * @return	all available roles
	 */
	public java.lang.String[] getRoleList();



}
