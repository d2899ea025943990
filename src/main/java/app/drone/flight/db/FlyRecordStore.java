/*
 * Reads and writes flight records through one LiteOrm database that all instances share. The first
 * constructor call creates that database under a fixed file name, and later calls reuse it and
 * ignore their context, so an instance must exist before any query or save runs.
 */
package app.drone.flight.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;

import java.util.List;

/**
 * 飞行记录存储类
 */
public class FlyRecordStore {

    private static LiteOrm liteOrm;

    public FlyRecordStore(Context context) {
        if (liteOrm == null) {
            liteOrm = LiteOrm.newSingleInstance(context, "fly_record.dp");
        }
    }

    public List<FlyInfoBean> getAllFlights() {
        return liteOrm.query(FlyInfoBean.class);
    }

    public List<FlyDetailInfoBean> getFlightDetails(String id) {
        QueryBuilder<FlyDetailInfoBean> query = new QueryBuilder<>(FlyDetailInfoBean.class);
        // Matches the detail_id column exactly against the given id, so only detail rows with that
        // value come back.
        query.whereEquals("detail_id", id);
        return liteOrm.query(query);
    }

    public void saveRecord(Object record) {
        liteOrm.save(record);
    }

}
