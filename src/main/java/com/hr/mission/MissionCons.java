/*
 * Holds the display name used for the task management module.
 */
package com.hr.mission;

public class MissionCons
{
	public static String appName = "任务管理";
}
