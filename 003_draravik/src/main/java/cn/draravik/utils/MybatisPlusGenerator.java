/*
 * Standalone main that runs the MyBatis-Plus FastAutoGenerator once against a MySQL schema and
 * writes Lombok entities, mapper interfaces and mapper XML, through Freemarker templates, for the
 * tables named in addInclude. Service, service implementation and controller generation are
 * switched off. The output folders are absolute Windows paths, so they must be changed before
 * running on another machine.
 */
package cn.draravik.utils;

import com.baomidou.mybatisplus.generator.FastAutoGenerator;
import com.baomidou.mybatisplus.generator.config.OutputFile;
import com.baomidou.mybatisplus.generator.config.rules.DbColumnType;
import com.baomidou.mybatisplus.generator.engine.FreemarkerTemplateEngine;

import java.sql.Types;
import java.util.Collections;

/**
 * 简易的mybatis-plus代码生成器
 */
public class MybatisPlusGenerator {
    public static void main(String[] args) {
        // The JDBC URL sets the server time zone, UTF-8 text, null for zero dates and no SSL; the
        // next two arguments are the login user and password.
        FastAutoGenerator.create(
                "jdbc:mysql://203.0.113.10:3306/uni_ai_doctor" +
                        "?serverTimezone=Asia/Shanghai&useUnicode=true&characterEncoding=utf8" +
                        "&zeroDateTimeBehavior=convertToNull&useSSL=false",
                "DB_USERNAME",
                "DB_PASSWORD"
        )
                .globalConfig(
                        builder -> builder
                               .author("developer")
                               .outputDir("E:\\code\\unizk\\AI_Questioning\\common\\src\\main\\java") // 存代码的路径
                ).dataSourceConfig(
                        builder -> {
                            // Overrides the column-type mapping so SMALLINT columns become Integer
                            // fields instead of the default type, e.g. a SMALLINT status column
                            // yields an Integer status; every other type falls through to the
                            // registry's standard mapping.
                            builder.typeConvertHandler((globalConfig, typeRegistry, metaInfo) -> {
                                int typeCode = metaInfo.getJdbcType().TYPE_CODE;
                                if (typeCode == Types.SMALLINT) {
                                    // 自定义类型转换
                                    return DbColumnType.INTEGER;
                                }
                                return typeRegistry.getColumnType(metaInfo);

                            });
                        }
                ).packageConfig(
                        builder -> {
                            // 实体生成到 cn.draravik.entity.po，mapper 生成到 cn.draravik.mapper，XML 另放到
                            // resources/mapper。
                            builder.parent("cn.draravik")
                                    .entity("entity.po")
                                    .mapper("mapper")
                                    .pathInfo(Collections.singletonMap(
                                            OutputFile.xml,
                                            "E:\\code\\unizk\\AI_Questioning\\common\\src\\main\\resources\\mapper"));
                        }
                ).strategyConfig(
                        builder -> {
                            // Only the table named here is generated; add more names to addInclude
                            // to cover other tables. enableBaseResultMap adds a base result map of
                            // columns to fields in each mapper XML.
                            builder.addInclude("user_free_trial_info")
                                    .entityBuilder()
                                    .enableLombok()
                                    .serviceBuilder()
                                    .disableService().disableServiceImpl() // 不生成service接口和实现类
                                    .mapperBuilder()
                                    .enableBaseResultMap()
                                    .controllerBuilder()
                                    .disable();// 不生成controller层
                        }
                ).templateEngine(new FreemarkerTemplateEngine())
                .execute();

    }
}
