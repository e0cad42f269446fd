/*
 * Boots the Spring Boot application, registers the MyBatis mapper interfaces found in the mapper
 * package and turns on scheduled task execution.
 */
package cn.draravik;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/*** 
* 
* 描述: 应用启动程序
**/ 
@SpringBootApplication
@MapperScan(basePackages = "cn.draravik.mapper")
@EnableScheduling
public class MobileApp {
    public static void main(String[] args) {
        SpringApplication.run(MobileApp.class, args);
    }
}
