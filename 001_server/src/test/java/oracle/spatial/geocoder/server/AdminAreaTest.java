package oracle.spatial.geocoder.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.spatial.geocoder.common.GeocoderAddress;
import org.junit.jupiter.api.Test;

class AdminAreaTest {
  static final String URL = AdminAreaExample.URL;

  static CountryProfile profile(boolean regionCached, boolean muniCached, boolean settlementCached) {
    CountryProfile cp = AdminAreaExample.profile(URL);
    cp.setCached(regionCached, muniCached, settlementCached);
    return cp;
  }

  /** "M100" for municipality 100, "S1002" for settlement 1002, "A.." for a plain area. */
  static List<String> kinds(ArrayList areas) {
    List<String> k = new ArrayList<>();
    for (Object o : areas) {
      AdminArea a = (AdminArea) o;
      k.add((a.isMunicipality() ? "M" : a instanceof Settlement ? "S" : "A") + a.getAreaId());
    }
    return k;
  }

  /** By id, under the profile's levels: a country with no regions, a settlement under no municipality. */
  @Test
  void areasById() {
    CountryProfile cp = AdminAreaExample.profile(URL);
    Municipality m = (Municipality) new Municipality(cp, 100, 1, "ENG").resolve().get(0);
    assertEquals("Oakville/Northland", m.getRealName() + "/" + m.regionName);
    Settlement s = (Settlement) new Settlement(cp, 1002, 1, "ENG").resolve().get(0);
    assertEquals("Elmwood/OAKVILLE/Northland", s.getRealName() + "/" + s.municipalityName + "/" + s.regionName);
    s = (Settlement) new Settlement(cp, 2201, 1, "ENG").resolve().get(0);
    assertEquals("Hillcrest/null", s.getRealName() + "/" + s.municipalityName);
    // an id with no row resolves nothing, from the table or the cache
    CountryProfile cached = profile(true, true, true);
    for (CountryProfile p : new CountryProfile[] {cp, cached}) {
      assertNull(new Municipality(p, 999, 1, "ENG").resolve());
      assertNull(new Settlement(p, 999, 1, "ENG").resolve());
    }
    cp.setAdminLevels(0, 3, 4);
    s = (Settlement) new Settlement(cp, 1002, 1, "ENG").resolve().get(0);
    assertEquals("Elmwood/OAKVILLE/null", s.getRealName() + "/" + s.municipalityName + "/" + s.regionName);
  }

  @Test
  void g3AddressMatchVectorAndCode() {
    CountryProfile cp = AdminAreaExample.profile(URL);
    GeocoderAddress in = AdminAreaExample.input("ELMWOOD", "OAKVILLE", "NORTHLAND");
    AdminArea s = (AdminArea) new Settlement(cp, "ELMWOOD", "OAKVILLE", "NORTHLAND").resolve().get(0);
    assertEquals("settlement=Elmwood municipality=OAKVILLE builtUpArea=Elmwood region=NORTHLAND"
                 + " postalCode=1102 country=XX point=(10.05, 51.76) srid=8307 matchCode=1"
                 + " vector=??????????B281CP?", AdminAreaExample.format(s.toAddress(cp, in)));
    in.postalCode = "9999";   // another postal code: the name alone matched
    assertEquals("??????????B281C?? 2", vector(s.toAddress(cp, in)));
    in.fullPostalCode = "1102";
    assertEquals(1, s.toAddress(cp, in).matchCode);
    in = AdminAreaExample.input("ELMWOD", null, null);   // a fuzzy match: the name did not match
    assertEquals("???????????281CP? 3", vector(s.toAddress(cp, in)));
    AdminArea m = (AdminArea) new Municipality(cp, "RIVERTON", "LAKES").resolve().get(0);
    assertEquals("Riverton/LAKES ??????????B281CP? 1", m.toAddress(cp, in).municipality + "/"
                 + m.toAddress(cp, in).order1 + " " + vector(m.toAddress(cp, in)));
  }

  static String vector(GeocoderAddress a) {
    return a.errorMessage + " " + a.matchCode;
  }

  /**
   * Region, municipality, settlement cached: none (joins), regions (region id IN-lists),
   * regions and municipalities (municipality id IN-lists), all (the cache alone). The permissive
   * forms search misspelt names through CONTAINS/score where settlements are not cached.
   */
  @Test
  void tableAndCachePathsAndQueryShapesAgree() {
    boolean[][] settings = {{false, false, false}, {true, false, false}, {true, true, false},
                            {true, true, true}};
    for (boolean[] c : settings) {
      CountryProfile cp = profile(c[0], c[1], c[2]);
      cp.setUseContextCity(true);
      cp.getConfig().connIsJ2EE = c[0];
      String at = Arrays.toString(c);
      assertEquals(List.of("M300", "M400"),
                   kinds(new Municipality(cp, "RIVERTON", "LAKES").resolve()), at);
      assertEquals(List.of("M100"), kinds(new Municipality(cp, "OAKVILLE", "NORTHLAND").resolve()), at);
      assertEquals("Nordlande", ((Region) new Region(cp, 10, 1, "FRE").resolve().get(0)).getRealName());
      // SPRINGFIELD has a row in two languages: one municipality
      assertEquals(List.of("M200"), kinds(new Municipality(cp, "SPRINGFIELD").resolve()), at);
      // a settlement named like its municipality gives the municipality
      assertEquals(List.of("M100"), kinds(new Settlement(cp, "OAKVILLE").resolve()), at);
      // a municipality named like settlements of another municipality is among the matches
      assertTrue(kinds(new Settlement(cp, "ASHFORD").resolve()).contains("M120"), at);
      for (boolean permissive : c[2] ? new boolean[] {false} : new boolean[] {false, true}) {
        String elm = permissive ? "ELMWOD" : "ELMWOOD";
        String mill = permissive ? "MILBROOK" : "MILLBROOK";
        at = Arrays.toString(c) + " permissive=" + permissive;
        assertEquals(List.of("S1002", "S2002"), kinds(new Settlement(cp, elm).resolve(permissive, false)), at);
        assertEquals(List.of("S3001", "S4001"),
                     kinds(new Settlement(cp, mill, null, "LAKES").resolve(permissive, false)), at);
        assertEquals(List.of("S1002"),
                     kinds(new Settlement(cp, elm, "OAKVILLE").resolve(permissive, false)), at);
        assertEquals(List.of("S1002"),
                     kinds(new Settlement(cp, elm, "OAKVILLE", "NORTHLAND").resolve(permissive, false)), at);
      }
    }
  }

  @Test
  void fallbackMatchAllAndErrors() {
    CountryProfile cp = AdminAreaExample.profile(URL);
    // no such settlement in the named municipality: the municipality instead
    Settlement nowhere = new Settlement(cp, "NOWHERE", "OAKVILLE");
    assertEquals(List.of("M100"), kinds(nowhere.resolve()));
    assertFalse(nowhere.foundSettlementArea());
    assertEquals(List.of(), new Settlement(cp, "NOWHERE").resolve());
    // matchAll keeps the settlement named like its municipality
    assertEquals(List.of("S1001", "M100"), kinds(new Settlement(cp, "OAKVILLE").resolve(false, true)));
    // an unknown region: nothing in the table's join, null from the region id list
    assertEquals(List.of(), new Municipality(cp, "RIVERTON", "NOWHERE").resolve());
    assertNull(new Municipality(profile(true, false, false), "RIVERTON", "NOWHERE").resolve());
    assertNull(new Settlement(cp, (String) null).resolve());
    // a partition key column that is not a legal SQL name: nothing is resolved
    CountryProfile bad = new CountryProfile(cp.getConfig(), "XX", "_XX", "PARTITION ID", 8307);
    bad.setAdminLevels(2, 3, 4);
    assertNull(new Municipality(bad, "OAKVILLE").resolve());
    assertNull(new Settlement(bad, "ELMWOOD").resolve());
  }
}
