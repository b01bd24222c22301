package examples.console;

import com.ibm.lwc.console.plugin.ILWCPlugin;
import com.ibm.lwc.console.plugin.ILWCPluginManager;
import com.ibm.lwc.console.registry.ILWCPluginRegistry;
import com.ibm.lwc.console.role.ILWCRoleService;
import com.ibm.lwc.console.ui.beans.TreeRoot;

import java.util.ArrayList;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Example: plays the console UI, the caller of the console plug-in services, with OSGi console
 * commands (run the program with -console=true):
 *   lwc:tree &lt;user&gt;     sets the current user and prints the navigation tree for that user's role
 *   lwc:register &lt;zip&gt;  registers a console plug-in package
 *   lwc:list             lists the plug-ins in the registry
 * The bundle is itself a console application: its plugin.xml contributes to LWCApp and its
 * FenreNix.xml holds its navigation tree.
 */
public class ConsoleCaller implements BundleActivator {

    private BundleContext context;

    public void start(BundleContext ctx) {
        context = ctx;
        Hashtable props = new Hashtable();
        props.put("osgi.command.scope", "lwc");
        props.put("osgi.command.function", new String[] {"tree", "register", "list"});
        ctx.registerService(ConsoleCaller.class.getName(), this, props);
    }

    public void stop(BundleContext ctx) {
    }

    private Object service(String name) {
        ServiceReference ref = context.getServiceReference(name);
        return ref == null ? null : context.getService(ref);
    }

    public void tree(String user) {
        ILWCPluginManager mgr = (ILWCPluginManager) service(ILWCPluginManager.SERVICE_NAME);
        ILWCRoleService roles = (ILWCRoleService) service(ILWCRoleService.SERVICE_NAME);
        mgr.setCurrentUser(user);
        TreeRoot t = new TreeRoot(0);
        mgr.getPluginTree(t);
        System.out.println("Tree of " + mgr.getCurrentUser() + " (role " + roles.getCurrentUserRole() + "):");
        print(t, "  ");
    }

    public boolean register(String zip) {
        ILWCPluginManager mgr = (ILWCPluginManager) service(ILWCPluginManager.SERVICE_NAME);
        boolean ok = mgr.registerPlugin(zip);
        System.out.println("registerPlugin " + zip + ": " + ok);
        return ok;
    }

    public void list() {
        ILWCPluginRegistry reg = (ILWCPluginRegistry) service(ILWCPluginRegistry.SERVICE_NAME);
        ArrayList plugins = reg.getPluginList();
        for (int i = 0; i < plugins.size(); i++) {
            System.out.println("Registered plug-in: " + ((ILWCPlugin) plugins.get(i)).getUuid());
        }
    }

    private void print(TreeRoot t, String indent) {
        System.out.println(indent + t.getName() + " [" + t.getRoleID() + "] " + t.getUrl());
        TreeRoot[] children = t.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null) {
                print(children[i], indent + "  ");
            }
        }
    }
}
