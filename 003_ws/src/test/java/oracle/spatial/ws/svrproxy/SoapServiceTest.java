/*
 * Runs SdoWsService in-process through SdoWsServiceExample and checks the conference workflow as
 * different users: alice publishes a request naming its participants, who can inspect and approve
 * it, and it runs only once all have approved. call() wraps the test request in an envelope with
 * the given header attributes, act() fills in a conference action and id, and publish() returns
 * the id from alice's answer. Each test publishes its own conference, so none depends on another's
 * state.
 */
package oracle.spatial.ws.svrproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SdoWsService, hosted by SdoWsServiceExample, called as signed-in users. */
public class SoapServiceTest {
  static SdoWsService service;

  @BeforeAll
  static void start() throws Exception {
    // java:comp/env of this class loader, not of a web app another test entered
    Thread.currentThread().setContextClassLoader(SoapServiceTest.class.getClassLoader());
    // One service, started from the web app directory, is shared by all tests through the static
    // field.
    service = SdoWsServiceExample.start("src/main/webapp");
  }

  static String call(String user, String header) throws Exception {
    return SdoWsServiceExample.call(service, user, SdoWsServiceExample.request(header, XmlInterfaceTest.TEST_REQUEST));
  }

  static String act(String user, String action, String id) throws Exception {
    return call(user, "conference_action=\"" + action + "\" conference_id=\"" + id + "\"");
  }

  static String publish() throws Exception {
    return SdoWsServiceExample.conferenceId(
        call("alice", "conference_action=\"Publish Request\" conference_participants=\"alice bob\""));
  }

  @Test
  public void testRequestGivesTestResponse() throws Exception {
    assertTrue(SdoWsServiceExample.call(service, "alice", XmlInterfaceTest.TEST_REQUEST).contains("mdsys:SdoTestResponse"));
    assertTrue(call("alice", "workspace_id=\"LIVE\"").contains("mdsys:SdoTestResponse"));
  }

  @Test
  public void conferenceRunsWhenAllApproved() throws Exception {
    String id = publish();
    assertTrue(act("bob", "Inspect Request", id).contains("<mdsys:SdoRequestBody><mdsys:SdoTestRequest/>"));
    assertTrue(act("alice", "Approve Request", id).contains("conference_action=\"Approve Request\""));
    // BOB's approval counts for participant bob, as the execute that follows succeeds, so user
    // names are matched without regard to case.
    act("BOB", "Approve Request", id);
    assertTrue(act("bob", "Execute Request", id).contains("conference_action=\"Execute Request\""));
    assertTrue(act("alice", "Inspect Result", id).contains("<mdsys:SdoResponseBody><mdsys:SdoTestResponse>"));
  }

  @Test
  public void nonParticipantIsRefused() throws Exception {
    String id = publish();
    assertEquals("refused: User carol is not a conference participant.", act("carol", "Inspect Request", id));
    assertEquals("refused: User carol is not a conference participant.", act("carol", "Approve Request", id));
  }

  @Test
  public void executeWaitsForEveryApproval() throws Exception {
    String id = publish();
    act("alice", "Approve Request", id);
    assertEquals("refused: Some participants have not yet approved.", act("alice", "Execute Request", id));
    // Nothing was executed, so there is no result and Inspect Result reports the request as not
    // found.
    assertEquals("refused: Request " + id + " not found.", act("alice", "Inspect Result", id));
  }
}
