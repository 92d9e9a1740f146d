/*
 * Gson target for an album reply: the shared status plus value.list, where each entry holds one
 * photo url. It is Serializable, so a parsed result can be written with CacheManager.
 */
package com.lorlevan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 相册 value.list
 */
public class AlbumList extends BaseBean {

    private ValueEntity value;

    public ValueEntity getValue() {
        return value;
    }

    public static class ValueEntity implements Serializable {

        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity implements Serializable {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
