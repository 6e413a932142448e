/*
 * Defines a second Swagger 2 Docket, group api, switched by the same swagger.enable rule and
 * scanning components under org.gardavan.sengee. It documents DeferredResult<T> return types as T,
 * drops Springfox's default response messages and sets forCodeGeneration, with no API or path
 * filter of its own.
 */
package org.gardavan.sengee.conf;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.web.context.request.async.DeferredResult;

import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

@ComponentScan(basePackages ={"org.gardavan.sengee"})
public class SwaggerConfiguration {

    @Value("${swagger.enable:true}")
    protected String enable = Boolean.TRUE.toString();

    @Bean
    public Docket api() {
        // As in the other Docket, only the exact string false turns this group off, and any
        // unrecognised value leaves it on.
        boolean value = (Boolean.TRUE.toString().equals(enable) || Boolean.FALSE.toString().equals(enable)) ?
                Boolean.valueOf(enable) : true;
        return new Docket(DocumentationType.SWAGGER_2)
                .enable(value)
                .groupName("api")
                .genericModelSubstitutes(DeferredResult.class)
                .useDefaultResponseMessages(false)
                .forCodeGeneration(true)
                .select().build().apiInfo(null);
    }
}
