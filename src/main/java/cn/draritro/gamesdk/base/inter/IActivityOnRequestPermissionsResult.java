/*
 * A permission-result hook that takes boxed Integer arguments rather than Activity's int and
 * int[].
 */
package cn.draritro.gamesdk.base.inter;

public interface IActivityOnRequestPermissionsResult {

	void onRequestPermissionsResult(Integer requestCode, String[] permissions, Integer[] grantResults);
}
