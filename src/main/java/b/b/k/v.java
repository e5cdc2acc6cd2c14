/*
 * Static helpers: a starts the analytics SDK on the application context; c tests data for null.
 */
package b.b.k;

import com.dajing.main.activity.MyApplication;
import com.umeng.commonsdk.UMConfigure;

public class v {
    // 用户同意隐私协议后启动统计SDK
    public static void a() {
        UMConfigure.init(MyApplication.appContext);
    }

    // 是否有数据传给页面
    public static boolean c(Object data) {
        return null != data;
    }
}
