/*
 * Result callback that ignores errors and the result value. On completion it logs the goods ID and
 * starts the activity's save screen for that ID.
 */
package app.callback;

import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

import util.log.Logger;

import app.data.ContentRepository.ResultCallback2;

public class GoodsDetailSaveCallback implements ResultCallback2 {

    public final RenteNorActivity activity;
    public final String goodsId;

    public GoodsDetailSaveCallback(RenteNorActivity activity, String goodsId) {
        this.activity = activity;
        this.goodsId = goodsId;
    }

    @Override
    public void onError() {
    }

    @Override
    public void onComplete(Object value) {
        Logger.log("showDetailProductSave#onCompletion goodsId=" + goodsId);
        activity.startSaveActivity(goodsId);
    }

}
