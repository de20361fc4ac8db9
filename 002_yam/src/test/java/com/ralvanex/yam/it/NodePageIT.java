package com.ralvanex.yam.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.yam.service.dms.DmsService;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * The server's DMS node page: the JSF entity converter turns the request parameter into the entity
 * through BaseServiceImpl, and the entity back into "className#id".
 */
class NodePageIT {

    private static final String ROOT = "com.ralvanex.yam.model.dms.Folder#-1";

    private static String page(String node) throws Exception {
        String auth = Base64.getEncoder().encodeToString((DeployedServer.ADMIN + ":" + DeployedServer.ADMIN_PASSWORD).getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create(DeployedServer.URL + "/dms/node.xhtml?node=" + URLEncoder.encode(node, StandardCharsets.UTF_8)))
                .header("Authorization", "Basic " + auth).build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void nodeParameterBecomesTheEntityAndBack() throws Exception {
        DeployedServer.logon(DeployedServer.ADMIN, DeployedServer.ADMIN_PASSWORD);
        String title = DeployedServer.service(DmsService.class).findNode(-1L).getTitle();
        String body = page(ROOT);
        assertTrue(body.contains("<span id=\"title\">" + title + "</span>") && body.contains("<span id=\"node\">" + ROOT + "</span>"), body);
    }

    @Test
    void aParameterThatNamesNoEntityShowsNoNode() throws Exception {
        for (String node : new String[]{"com.ralvanex.yam.model.dms.Folder", "java.lang.String#-1", "com.ralvanex.yam.model.dms.Folder#x", "com.ralvanex.yam.model.dms.Folder#987654321"}) {
            assertTrue(page(node).contains("<span id=\"node\"></span>"), node);
        }
    }
}
