/*
 * A mutable process-wide setting that stays 3 unless code changes it at run time.
 */
package cn.draritro.gamesdk.base.util;

/**
 * Which of the SDK server's host sets is used when the server's host list gives none
 * (RequestApi.fetchHost): 1 demo, 2 and 5 test, 3 online, 4 majia.
 */
public class Host {

	public static int ipModel = 3;
}
