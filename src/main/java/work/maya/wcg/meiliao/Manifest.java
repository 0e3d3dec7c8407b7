/*
 * Holds the custom permission string the app declares for JPush broadcast messages.
 */
package work.maya.wcg.meiliao;

/**
 * 自定义权限声明
 */
public final class Manifest {

    /**
     * 自定义极光推送权限(广播)
     */
    public final static class permission{
        public static final String JPUSH_MESSAGE = "work.maya.wcg.meiliao.permission.JPUSH_MESSAGE";
    }
}
