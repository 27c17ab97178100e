/*
 * Copies extension field values between a mobile entity and its paired pc entity, driven by an
 * enabled ocdbd_mobextend configuration matched on both entity names. Each configuration row pairs
 * a mobcol with a pccol. getExtColsMap returns these pairs, while setOrmExtToMobExt,
 * setMobExtToOrmExt and loadMobExtend copy values in one direction. Each method reloads the
 * configuration on every call, and when there is no configuration or it has no rows, nothing is
 * changed (getExtColsMap returns an empty map).
 */
package kd.occ.ocbase.business.mobextends;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.enums.Checked;
import kd.occ.ocbase.common.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

public class MobExtendHelper {

    /**
     * 加载移动扩展配置
     * 
     * @param mobEntity
     * @param pcEntity
     * @return
     */
    public static DynamicObject loadMobExtendInfo(String mobEntity, String pcEntity) {
        // The mobile entity, the pc entity and the enabled flag must all match; enable is compared
        // with the string form of Checked.YES.
        QFilter filter = new QFilter("mobentity", "=", mobEntity);
        filter.and("pcentity", "=", pcEntity);
        filter.and("enable", "=", Checked.YES.toString());
        // Returns null when no enabled configuration matches, which every caller checks before
        // reading rows.
        return BusinessDataServiceHelper.loadSingle("ocdbd_mobextend", filter.toArray());
    }

    @SdkDeprecated
    public static Map<String, String> getExtColsMap(String mobEntity, String pcEntity) {
        /** 返回key=移动表单体属性id,value=对应的商城表单体属性id **/
        Map<String, String> extCols = new HashMap<>();

        DynamicObject mobExtend = loadMobExtendInfo(mobEntity, pcEntity);
        if (mobExtend == null) {
            // An empty map rather than null is returned, so callers can iterate without a null
            // check.
            return extCols;
        }

        DynamicObjectCollection entryEntity = mobExtend.getDynamicObjectCollection("entryentity");
        if (entryEntity == null || entryEntity.isEmpty()) {
            return extCols;
        }

        for (DynamicObject setEntry : entryEntity) {
            // A repeated mobcol keeps only the last pccol, because HashMap.put overwrites the
            // earlier value.
            extCols.put(setEntry.getString("mobcol"), setEntry.getString("pccol"));
        }

        return extCols;
    }

    /**
     * 商城扩展属性赋值到移动扩展属性，扩充方法包含商城扩展可以赋值到移动扩展字段(基本字段，引用字段)
     * 
     * @param mobEntry
     * @param pcEntry
     * @param mobEntity
     * @param pcEntity
     */
    public static void setOrmExtToMobExt(DynamicObject mobEntry, DynamicObject pcEntry, String mobEntity, String pcEntity) {
        DynamicObject mobExtend = loadMobExtendInfo(mobEntity, pcEntity);
        if (mobExtend == null) {
            return;
        }

        DynamicObjectCollection entryEntity = mobExtend.getDynamicObjectCollection("entryentity");
        if (entryEntity == null || entryEntity.isEmpty()) {
            return;
        }

        for (DynamicObject setEntry : entryEntity) {
            // A pair is copied only when both entries have the named property, so a row naming a
            // field missing on either side is skipped instead of failing.
            if (mobEntry.containsProperty(setEntry.getString("mobcol")) && pcEntry.containsProperty(setEntry.getString("pccol"))) {
                mobEntry.set(setEntry.getString("mobcol"), pcEntry.get(setEntry.getString("pccol")));
            }
        }
    }

    /**
     * 移动扩展属性赋值到商城扩展属性，和商城扩展赋值到移动扩展的作用正好相反
     * 
     * @param mobEntry
     * @param pcEntry
     * @param mobEntity
     * @param pcEntity
     */
    @SdkDeprecated
    public static void setMobExtToOrmExt(DynamicObject mobEntry, DynamicObject pcEntry, String mobEntity, String pcEntity) {
        DynamicObject mobExtend = loadMobExtendInfo(mobEntity, pcEntity);
        if (mobExtend == null) {
            return;
        }

        DynamicObjectCollection entryEntity = mobExtend.getDynamicObjectCollection("entryentity");
        if (entryEntity == null || entryEntity.isEmpty()) {
            return;
        }

        for (DynamicObject setEntry : entryEntity) {
            if (mobEntry.containsProperty(setEntry.getString("mobcol")) && pcEntry.containsProperty(setEntry.getString("pccol"))) {
                // The reverse direction: the pc field is overwritten with the mobile value.
                pcEntry.set(setEntry.getString("pccol"), mobEntry.get(setEntry.getString("mobcol")));
            }
        }
    }

    /**
     * 按移动扩展配置把数据中的商城扩展属性赋值到模型的移动扩展属性
     */
    @SdkDeprecated
    public static void loadMobExtend(IDataModel model, String mobEntity, DynamicObject data, String pcEntity) {
        // Unlike the other copy methods, this one returns early on empty names or null model or
        // data instead of using them.
        if (StringUtils.isEmpty(mobEntity) || StringUtils.isEmpty(pcEntity) || model == null || data == null) {
            return;
        }
        /** 获取移动扩展配置信息 **/
        DynamicObject mobExtend = loadMobExtendInfo(mobEntity, pcEntity);
        if (mobExtend == null) {
            return;
        }

        DynamicObjectCollection entryEntity = mobExtend.getDynamicObjectCollection("entryentity");
        if (entryEntity == null || entryEntity.isEmpty()) {
            return;
        }
        for (DynamicObject setEntry : entryEntity) {
            if (model.getDataEntity().containsProperty(setEntry.getString("mobcol")) && data.containsProperty(setEntry.getString("pccol"))) {
                // The property check is made on the model's data entity, but the value is written
                // through model.setValue rather than set on the entity directly.
                model.setValue(setEntry.getString("mobcol"), data.get(setEntry.getString("pccol")));
            }
        }
    }
}
