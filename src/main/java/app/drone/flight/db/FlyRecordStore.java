package app.drone.flight.db;

import android.content.Context;

import c.e.a.b.e.d_2;

import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;

import java.util.List;

/**
 * 飞行记录存储类
 */
public class FlyRecordStore {

    /**
     * Shared by every instance; only the first constructor call opens the store, so later contexts
     * are ignored.
     */
    private static c.e.a.a_2 dp;

    public FlyRecordStore(Context context) {
        if (dp == null) {
            dp = c.e.a.a_2.f(context, "fly_record.dp");
        }
    }

    public List<FlyInfoBean> getAllFlights() {
        return dp.c(FlyInfoBean.class);
    }

    /**
     * Returns the detail rows whose detail_id equals the given id.
     */
    public List<FlyDetailInfoBean> getFlightDetails(String id) {
        d_2<FlyDetailInfoBean> bb = new d_2<>(FlyDetailInfoBean.class);
        bb.g("detail_id", id);
        List<FlyDetailInfoBean> infoBean = dp.a(bb);
        return infoBean;
    }

    public void deleteRecord(Object o) {
        dp.b(o);
    }

}
