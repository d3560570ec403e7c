/*
 * Registers the starter's Spring configuration: it loads defaults from the bundled properties
 * file, binds the Swagger and OAuth2 property classes, scans this package and its subpackages for
 * components, and logs one line once the bean is created.
 */
package digital.nedra.commons.starter.swagger;

import digital.nedra.commons.starter.common.config.properties.OAuth2Properties;
import digital.nedra.commons.starter.common.config.properties.SwaggerProperties;

import jakarta.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.Ordered;

@Configuration
@ComponentScan
@PropertySource(value = "classpath:swagger-starter.properties", encoding = "UTF-8")
@EnableConfigurationProperties({SwaggerProperties.class, OAuth2Properties.class})
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE)
@Slf4j
public class SwaggerAutoConfiguration {

  @PostConstruct
  public void init() {
    log.info("Starter: swagger-starter started");
  }

}
