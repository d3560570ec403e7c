/*
 * Minimal Spring Boot web application used as the test subject, exposing two GET endpoints that
 * return fixed text.
 */
package digital.nedra.commons.starter.swagger.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * A service that uses the starter: /api/greeting lies inside swagger.allowed-paths, /internal/status outside.
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

  public static void main(String[] args) {
    SpringApplication.run(ExampleApplication.class, args);
  }

  /**
   * The test expects this as the only path in the API group.
   */
  @GetMapping("/api/greeting")
  public String greeting() {
    return "Hello";
  }

  /**
   * Exists so the test can prove that the API group filters it out.
   */
  @GetMapping("/internal/status")
  public String status() {
    return "UP";
  }
}
