/*
 * At startup, reads the classpath file city.json into ProvinceNode objects, where getN gives a
 * node's name and getCh gives its children. It rebuilds them as a province, city and district tree
 * of ProvinceTreeVO objects. The tree is kept in this bean for getProvinceTree and also written to
 * Redis under "cityData" with no expiry. Any read, parse or Redis failure during init is rethrown
 * as RuntimeException, so bean creation fails instead of leaving an empty tree. Only names are
 * carried over; children below the district level are ignored.
 */
package cn.draravik.utils;

import cn.draravik.entity.vo.ProvinceNode;
import cn.draravik.entity.vo.ProvinceTreeVO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class CityDataUtil {
    private List<ProvinceTreeVO> provinceTreeList;

    @Autowired
    @Qualifier("kryoRedisTemplate") // 指定 Bean 名称（确保与配置类中的 @Bean 方法名一致）
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * Runs once after injection, so redisTemplate is already available for the cache write.
     */
    @PostConstruct
    public void init() {
        try {
            // 使用 Java 对象方式解析 JSON
            ObjectMapper mapper = new ObjectMapper();
            ClassPathResource resource = new ClassPathResource("city.json");

            // 1. 读取 JSON 数组（三层结构）
            List<ProvinceNode> rawList = mapper.readValue(
                    resource.getInputStream(),
                    mapper.getTypeFactory().constructCollectionType(List.class, ProvinceNode.class)
            );

            // 2. 转换为树形结构（省→市→区县）
            provinceTreeList = convertToProvinceTree(rawList);

            // 3. 缓存到 Redis
            redisTemplate.opsForValue().set("cityData", provinceTreeList);


        } catch (Exception e) {
            // Rethrowing aborts initialisation, so the application does not start with
            // provinceTreeList still null.
            throw new RuntimeException("加载省市区数据失败", e);
        }
    }

    // 转换省级节点
    private List<ProvinceTreeVO> convertToProvinceTree(List<ProvinceNode> rawList) {
        List<ProvinceTreeVO> result = new ArrayList<>();
        for (ProvinceNode provinceNode : rawList) {
            ProvinceTreeVO vo = new ProvinceTreeVO();
            vo.setProvince(provinceNode.getN());
            vo.setCities(convertCities(provinceNode.getCh()));
            result.add(vo);
        }
        return result;
    }

    // 转换市级节点
    private List<ProvinceTreeVO.City> convertCities(List<ProvinceNode> cityNodes) {
        List<ProvinceTreeVO.City> cities = new ArrayList<>();
        // A city with no children gets an empty list rather than null, so consumers can iterate
        // without checks.
        if (cityNodes == null) return cities;

        for (ProvinceNode cityNode : cityNodes) {
            ProvinceTreeVO.City city = new ProvinceTreeVO.City();
            city.setCity(cityNode.getN());
            city.setDistricts(convertDistricts(cityNode.getCh()));
            cities.add(city);
        }
        return cities;
    }

    // 转换区县级节点
    private List<ProvinceTreeVO.City.District> convertDistricts(List<ProvinceNode> districtNodes) {
        List<ProvinceTreeVO.City.District> districts = new ArrayList<>();
        // Missing district children likewise yield an empty list.
        if (districtNodes == null) return districts;

        for (ProvinceNode districtNode : districtNodes) {
            ProvinceTreeVO.City.District district = new ProvinceTreeVO.City.District();
            // Only the name is copied, which cuts the tree off at three levels.
            district.setDistrict(districtNode.getN());
            districts.add(district);
        }
        return districts;
    }

    /**
     * Returns the list held in this bean, not a copy, so changes made by a caller affect every
     * later caller.
     */
    public List<ProvinceTreeVO> getProvinceTree() {
        return provinceTreeList;
    }
}
