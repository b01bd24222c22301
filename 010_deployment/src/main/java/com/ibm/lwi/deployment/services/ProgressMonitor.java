package com.ibm.lwi.deployment.services;

import org.eclipse.core.runtime.NullProgressMonitor;

/*
 * The progress monitor handed to the update manager's install operation.
 */
public class ProgressMonitor extends NullProgressMonitor {
}
