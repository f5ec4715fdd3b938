package com.wellebex.gmubase.Interface;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// * LightGMU-存储管理器。
// *
// * 约定：
// * 1.key 只接受 String 类型
// * 2.存储的 value 格式：jsonString for Android；NSObject for iOS;
// * 3.其它格式的 value 传入，key 不变，删除之前的
// * 4.查询时，只返回从当前应用取得的数据（iOS 有重名隔离机制），不升级到上一层取数据

public abstract class ILightStorageManager{

    /*
    *  DataMigrateInterface
    *  数据迁移接口
    */
    public interface  DataMigrateInterface
    {
        //进行数据迁移操作
        void doMigrate();

        //迁移动作是否完成
        boolean hasMigrated();
    }


    // 存储作用空间
    public enum Scope_type {

        /**
         * Each scope pairs a stored name with an index from 1 to 3. No scope uses index 0, so the
         * 0 returned by getIndex(String) can only mean "no such name".
         */
        App_lightgmu("app_lightgmu", 1),
        Component("component", 2),
        Component_global("component_global", 3);

        private String name;
        private int index;

        Scope_type(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * An index outside 1..3 returns null, so callers must check the result before using it.
         */
        public static String getName(int index) {
            for (Scope_type scope : values()) {
                if (scope.getIndex() == index) {
                    return scope.name;
                }
            }
            return null;
        }

        /**
         * The match is case-sensitive. A null or unknown name returns 0 rather than throwing,
         * because the stored name is the receiver of equals.
         */
        public static int getIndex(String name) {
            for (Scope_type scope : values()) {
                if (scope.getName().equals(name)) {
                    return scope.getIndex();
                }
            }
            return 0;
        }

        public String getName() {
            return name;
        }

        /**
         * The constants are shared across the process, so renaming one changes what
         * getIndex(String) will find from then on.
         */
        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Changing an index affects every later getName(int) lookup. Two constants with the same
         * index make the first one in declaration order win.
         */
        public void setIndex(int index) {
            this.index = index;
        }
    }

    /** *********************************  for Component & inter-LightGMU ******************************** **/
    /**
     * 初始化 LightStorage 使用的表和索引
     */
    public  boolean update(){return  false;}

    /** *********************************  for LightGMU (公共) ******************************** **/


    // When "Scope" is 'Component_global', the "component" also has no used
    public boolean contains(Scope_type scope, String component, String key){return false;}

    /**
     * Every method below has a default body that returns false, null or 0. A subclass overrides
     * only what it supports, so callers cannot tell "unsupported" from "not found" or "failed".
     */
    public boolean contains4app(String key){return  false;}

    public List<String> getAllkeys(Scope_type scope, String component){return null;}

    public List<String> getAllkeys4component(String component){return  null;}

    /**
     * The value comes back as Object and the caller casts it. With the default body the result is
     * null.
     */
    public Object syncQuery(Scope_type scope, String component, String key){return  null;}//JSONObject

    public Object syncQuery4app(String key){return  null;}//JSONObject

    public Object syncQuery4component(String component, String key){return  null;}//JSONObject

    public boolean insert(Scope_type scope, String component, String key, Boolean value) {return  false;}

    public boolean insert(Scope_type scope, String component, String key, String value) {return  false;}

    public boolean insert(Scope_type scope, String component, String key, JSONObject value) {return  false;}

    /**
     * This overload covers any Number subclass, such as Integer, Long or Double.
     */
    public boolean insert(Scope_type scope, String component, String key, Number value){return  false;}

    public boolean insert4component(String component, String key, String value) {return  false;}

    /**
     * The 4app variants drop the scope and component arguments that the general insert methods
     * take.
     */
    public boolean insert4app(String key, Boolean value) {return  false;}

    public boolean insert4app(String key, String value) {return  false;}

    public boolean insert4app(String key, JSONObject value) {return  false;}

    public boolean insert4app(String key, Number value) {return  false;}

    public boolean insert4app(String key) {return false;}
    public boolean insert(Scope_type scope, String component, String key){return false;}

    public boolean insert(Scope_type scope, String component, String key, Object value){return false;}

    public boolean insertAll4app(Map<String, Object> values){return  false;}

    public boolean insertAll(Scope_type scope, String component, Map<String, Object> values){return false;}

    public boolean insertAll4component(String component, Map<String, Object> values){return  false;}

    public boolean insertAll4global(Map<String, Object> values){return  false;}

    public boolean delete(Scope_type scope, String component, String key){return  false;}

    public boolean delete4component(String component, String key){return  false;}

    /**
     * The count is a long. The default 0 is the same whether the store is empty or the method is
     * not overridden.
     */
    public long getLength(Scope_type scope, String component){return  0;}

    public long getLength4component(String component){return  0;}


    /** *********************************  for LightGMU log (日志) ******************************** **/
    /**
     *  保存日志组
     *
     *  @param name         日志组名称
     *  @param desc         日志组描述
     *  @param extra        日志组扩展信息
     *
     *  @return 日志组ID
     */

    public String saveLogGroup(String name, String desc, String extra) {return  null;}

    /**
     *  保存日志
     *
     *  @param groupId      日志组ID
     *  @param level        日志级别
     *  @param tag          日志标签
     *  @param message      日志内容
     *  @param extra        日志扩展信息
     */
    public boolean saveLog(String groupId,String level, String tag, String message, String extra) {return  false;}

    /**
     *  保存运行信息
     *
     *  @param groupId      日志组ID
     *  @param type         日志组扩展信息
     *  @param code         返回码
     *  @param ttfb         首包时间
     *  @param msg          消息描述
     */
    public boolean saveRuntime(String groupId,int type, int code, double ttfb,String msg){return  false;}

    /**
     *  查询所有的日志标签
     *
     *  @return 所有的日志标签
     */
    public Object getAllLogGroup(){return  null;}//jsonarray

    /**
     *  通过组ID获取日志
     *  @param groupId      日志组ID
     *
     *  @return 对应组的日志
     */
    public Object getLogsByGroupId(String groupId){return  null;}//jsonarray

    /**
     *  通过日志ID获取分组
     *  @param groupId      日志组ID
     *
     *  @return 对应的分组
     */
    public Object getLogGroupById(String groupId){return  null;}//jsonobject

    /**
     *  获取最后一次的运行时记录
     *
     *  @return 最后一次的运行时记录
     */
    public Object getLastRuntime(){return  null;}//jsonobject

    /**
     *  通过日志组ID获取运行时记录
     *
     *  @param groupId 日志组ID
     *
     *  @return 返回数据
     */
    public Object getRuntimesByGroupId(String groupId){return  null;}//jsonobject

    /**
     *  删除所有的Runtime数据
     *
     *  @return 影响的数据长度
     */
    public int  deleteAllRuntimes(){return 0;}

    /**
     *  通过日志组ID删除Runtime数据
     *
     *  @param groupId 日志组ID
     *
     *  @return 影响的数据长度
     */
    public int  deleteRuntimesByGroupId(String groupId){return  0;}

    /**
     *  删除所有的日志
     *
     *  @return 影响的数据长度
     */
    public int  deleteAllLogs(){return 0;}

    /**
     *  通过日志组ID删除日志
     *
     *  @param groupId 日志组ID
     *
     *  @return 影响的数据长度
     */
    public int  deleteLogsByGroupId(String groupId){return  0;}

    /**
     *  删除所有的日志组
     *
     *  @return 影响的数据长度
     */
    public int  deleteAllLogGroup(){return  0;}

    /**
     *  通过日志组ID删除日志组
     *
     *  @param groupId 日志组ID
     *
     *  @return 影响的数据长度
     */
    public int  deleteLogGroup(String groupId){return  0;}

}
