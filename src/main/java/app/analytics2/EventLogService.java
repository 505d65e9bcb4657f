package app.analytics2;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.Map;

import jn.a_2;
import ln.d_2;
import ln.e_2;
import ln.o_2;

public interface EventLogService {

    /**
     * Uploads one event. Every entry of the map is sent as a form field.
     */
    @e_2
    @o_2("common_server/eventLog/upload")
    a_2<BaseEntity<Object>> uploadEventLog(
            @d_2() Map<String, String> params
    );
}
