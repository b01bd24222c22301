// Stand-in for the web container host's HttpSettingListener (no registry serves it): a service the web
// container tells of its HTTP settings (per configuration pid: http.address, http.port as Integer).
package com.ibm.pvc.webcontainer.listeners;

import java.util.Dictionary;

public interface HttpSettingListener {
	void settingsAdded(String pid, Dictionary settings);

	void settingsModified(String pid, Dictionary settings);

	void settingsRemoved(String pid);
}
