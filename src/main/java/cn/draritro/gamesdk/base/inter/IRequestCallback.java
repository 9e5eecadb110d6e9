/*
 * Callback with one method that receives a request's outcome as a single ResultInfo.
 */
package cn.draritro.gamesdk.base.inter;

import cn.draritro.gamesdk.base.entity.ResultInfo;

/**
 * The answer of one SDK server request.
 */
public interface IRequestCallback {

	void onResponse(ResultInfo resultInfo);
}
