/*
 * Boot entry point that starts the Spring application and wires the program together. It enables
 * JPA repositories, entity scanning and component scanning across four package roots, Feign
 * clients from two packages, MyBatis mappers, beans from an XML file and annotation-driven
 * transactions. It leaves out Spring Boot's MongoDB auto-configuration. It also registers the
 * initializer bean whose init method seeds data while the context starts.
 */
package org.gardavan.sengee;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.annotation.Order;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Excluding both Mongo auto-configurations means no Mongo client or Mongo templates are created
 * automatically.
 */
@SpringBootApplication(exclude = { MongoAutoConfiguration.class, MongoDataAutoConfiguration.class })
@EnableJpaRepositories(basePackages = { "org.gardavan.sengee.repository", "org.gardavan.morten.node.repository",
		"org.gardavan.srvx.repository", "org.gardavan.dencho.repository" })
@EnableTransactionManagement
@ComponentScan({ "org.gardavan.sengee", "org.gardavan.morten", "org.gardavan.srvx", "org.gardavan.dencho" })
@EntityScan({ "org.gardavan.sengee.domain", "org.gardavan.morten.node.domain", "org.gardavan.srvx.domain",
		"org.gardavan.dencho.domain" })
@EnableFeignClients(basePackages = { "org.gardavan.brackets", "org.gardavan.footstone.auth.client" })
@ImportResource("classpath:application-bean.xml")
@Order(1)
@MapperScan("org.gardavan.sengee.repository.mapper")
public class SengeeWebApplication {
	// initMethod makes the container call init after the bean's autowired fields are injected, and
	// an exception thrown from init aborts context startup.
	@Bean(initMethod = "init")
	SengeeInitializer sengeeInitializer() {
		return new SengeeInitializer();
	}

	// SpringApplication builds the context from this class, which in turn creates the initializer
	// bean and runs its init.
	public static void main(String[] args) {
		SpringApplication.run(SengeeWebApplication.class, args);
	}
}
