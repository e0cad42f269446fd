/*
 * Three-level region tree in which each province holds its cities and each city its districts.
 * Every level implements Serializable, so the whole tree can be serialized.
 */
package cn.draravik.entity.vo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 省市区树(省→市→区县)
 */
@Data
public class ProvinceTreeVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String province;

    private List<City> cities;

    /**
     * A static nested class, so a City can be created without a province instance.
     */
    @Data
    public static class City implements Serializable {

        private static final long serialVersionUID = 1L;

        private String city;

        private List<District> districts;

        /**
         * Nested one level deeper under City, with the same reason.
         */
        @Data
        public static class District implements Serializable {

            private static final long serialVersionUID = 1L;

            private String district;
        }
    }
}
