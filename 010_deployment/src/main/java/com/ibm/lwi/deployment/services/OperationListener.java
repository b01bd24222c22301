package com.ibm.lwi.deployment.services;

import org.eclipse.update.operations.IOperation;
import org.eclipse.update.operations.IOperationListener;

/*
 * Listens to an update manager operation; amIDone() tells once the operation has run.
 */
public class OperationListener implements IOperationListener {

	private boolean done = false;

	public boolean beforeExecute(IOperation operation, Object data) {
		return true;
	}

	public boolean afterExecute(IOperation operation, Object data) {
		done = true;
		return true;
	}

	public boolean amIDone() {
		return done;
	}
}
