// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;

/** A form's config: its entity type is the entity of the same name, its app the schema's "_app". */
public class FormMetadataCache {
    public static class FormConfig {
        private final String entityTypeId;
        private final String appId;

        FormConfig(String entityTypeId, String appId) {
            this.entityTypeId = entityTypeId;
            this.appId = appId;
        }

        public String getEntityTypeId() {
            return entityTypeId;
        }

        public String getAppId() {
            return appId;
        }
    }

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId, EntityMetadataCache.getDataEntityType(formId).getAppId());
    }
}
