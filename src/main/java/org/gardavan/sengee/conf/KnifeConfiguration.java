/*
 * Registers a Springfox Swagger 2 Docket bean named defaultApi2 for a documentation group that
 * covers only handlers in the org.gardavan.sengee.controller package, on any path, with a short
 * API description and version 1.0. The swagger.enable property decides whether this group is
 * published.
 */
package org.gardavan.sengee.conf;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2WebMvc;

/**
 * @Description api文档的配置信息
 */
@Configuration
@EnableSwagger2WebMvc
public class KnifeConfiguration {

    /**
     * Injected from swagger.enable with a default of true; Spring's injection replaces the field
     * initializer.
     */
    @Value("${swagger.enable:true}")
    protected String enable = Boolean.TRUE.toString();

    /**
     * 2.X版本
     */
    @Bean(value = "defaultApi2")
    public Docket defaultApi2() {
        // Only the exact strings true and false are honoured, so values such as TRUE or no leave
        // documentation on, and only false turns it off.
        boolean enabled = (Boolean.TRUE.toString().equals(enable) || Boolean.FALSE.toString().equals(enable)) ?
                Boolean.valueOf(enable) : true;
        Docket docket=new Docket(DocumentationType.SWAGGER_2)
                .enable(enabled)
                .apiInfo(new ApiInfoBuilder()
                        .description( "Sengee RESTful APIs")
                        .termsOfServiceUrl("http://www.xx.com/")
                        .version("1.0")
                        .build())
                //分组名称
                .groupName("2.X版本")
                .select()
                //这里指定Controller扫描包路径
                .apis(RequestHandlerSelectors.basePackage("org.gardavan.sengee.controller"))
                .paths(PathSelectors.any())
                .build();
        return docket;
    }
}
