/*
 * Maps each configured scope name to itself as its description in an OpenAPI Scopes object; a null
 * list gives empty Scopes.
 */
package digital.nedra.commons.starter.swagger.util;

import io.swagger.v3.oas.models.security.Scopes;

import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ScopeUtils {

  public static Scopes buildScopesFromConfig(List<String> scopeStrList)   {

    if(scopeStrList==null){
      return new Scopes();
    }

    var scopes = new Scopes();
    scopeStrList.forEach(prop -> scopes.addString(prop, prop));
    return scopes;
  }
}
