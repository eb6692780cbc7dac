/*
 * Routes an asynchronous result to a static handler picked by the type fixed at construction,
 * casting the untyped result to the class that handler expects.
 */
package camera.callbacks;

import com.calverex.smart.android.camera.api.bean.CameraPushDataBean;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.camera.middleware.qbqppdb;
import com.calverex.smart.p2p.pbbppqb;
import com.calverex.smart.sdk.api.IThingGetBeanCallback;

public final class CameraResultCallback implements IThingGetBeanCallback {
    // Selects which handler receives the result
    public final int type;

    public CameraResultCallback(int type) {
        this.type = type;
    }

    @Override
    public final void onResult(Object obj) {
        // Types 0 and 1 go to qbqppdb and type 2 to pbbppqb; any other type is taken as an
        // MqttMessageBean, and a result of another class throws ClassCastException.
        switch (this.type) {
            case 0:
                qbqppdb.bdpdqbp((CameraPushDataBean) obj);
                return;
            case 1:
                qbqppdb.bdpdqbp((String) obj);
                return;
            case 2:
                pbbppqb.bdpdqbp((String) obj);
                return;
            default:
                pbbppqb.bdpdqbp((MqttMessageBean) obj);
                return;
        }
    }
}
