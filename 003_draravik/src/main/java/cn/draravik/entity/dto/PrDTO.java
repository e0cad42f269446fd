/*
 * Holds an id and a list of items, each item having five string fields. Lombok generates the
 * accessors, and both levels print as Gson JSON.
 */
package cn.draravik.entity.dto;

import com.google.gson.Gson;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PrDTO {
    private String id;
    private List<PrItem> prItems;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Getter
    @Setter
    public static class PrItem {
        private String fr;
        private String pw;
        private String pl;
        private String ul;
        private String tl;

        /**
         * Each item's own toString lets a single item be logged as JSON without its parent.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
}
