/*
 * Rationale for the permissions PermissionUtil.askForDefaultPermission asks for at launch: the
 * same dialog as RuntimeRationale, saying the game needs them to run.
 */
package com.norvofen.union.extend.permission;

public class RuntimeNecessaryRationale extends RuntimeRationale {
	@Override
	protected String messageKey(){
		return "message_permission_necessary_rationale";
	}
}
