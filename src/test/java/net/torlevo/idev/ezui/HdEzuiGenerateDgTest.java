/*
 * Runs each HdEzuiGenerateDg method against mock servlet objects and compares the filled template
 * text, a '|'-separated list of variables, with the expected string. output applies a call to a
 * fresh response, checks that it reports comnSuccess, and returns what was written. JUnit creates
 * a new test instance per test, so each test starts with an empty request.
 */
package net.torlevo.idev.ezui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.servlet.http.HttpServletResponse;

import net.torlevo.idev.ezui.entity.HdColumnInfo;
import net.torlevo.idev.hdmessagecode.HdMessageCode;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/** The generator fills the web application's templates under login/ftl/. */
public class HdEzuiGenerateDgTest {

    private final HdEzuiGenerateDg dg = HdEzuiGenerateDg.getInstance();
    /**
     * The resource base is src/test/webapp, so dg.ftl and code.ftl resolve inside that directory.
     */
    private final MockHttpServletRequest request = new MockHttpServletRequest(new MockServletContext("file:src/test/webapp"));

    private static List<HdColumnInfo> columns() {
        HdColumnInfo named = new HdColumnInfo();
        named.setColumnName("USER_NAME");
        // Only the text before '#' shows up as the column label in the output.
        named.setComments("用户名#备注");
        HdColumnInfo bare = new HdColumnInfo();
        // No comments are set, so this column is labelled "xxx" in the output.
        bare.setColumnName("PRICE");
        // Copied into an ArrayList so the list handed to the generator accepts changes; List.of
        // alone would throw on add or remove.
        return new ArrayList<>(List.of(named, bare));
    }

    /** What a generator call writes to a new response; it must report success. */
    private static String output(Function<HttpServletResponse, HdMessageCode> call) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Checking the code first makes a failing generator fail here, rather than showing up as a
        // mismatch on empty output.
        assertEquals("comnSuccess", call.apply(response).getCode());
        return response.getContentAsString(StandardCharsets.UTF_8).trim();
    }

    private static String sentAsIso(String text) {
        // Reinterprets the UTF-8 bytes as Latin-1 characters, the form such text takes when a
        // container decodes it as ISO-8859-1. The expected 新增 shows that dgSingle decodes it back.
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    @Test
    void dgSingleFillsTheGridTemplate() throws Exception {
        request.addParameter("col", "2");
        request.addParameter("dialogTitleAdd", sentAsIso("新增"));
        request.addParameter("dialogTitleEdit", sentAsIso("编辑"));
        request.addParameter("formUrl", "item/form");
        // The entity name is kept, while the column names become camelCase: USER_NAME becomes
        // userName.
        assertEquals("Item|rest/Item|2|新增|编辑|item/form|userName:用户名;price:xxx;",
                output(response -> dg.dgSingle("ejb/", columns(), "Item", "dg.ftl", "rest/", request, response)));
    }

    @Test
    void dgMultiKeepsColumnNamesAndFallsBackToDefaults() throws Exception {
        request.addParameter("formUrl", "ignored");
        // Without col, dialog titles or formUrlMutil, the output has an empty field, "New Dialog",
        // "Edit Dialog" and "#". formUrl is not read at all.
        assertEquals("items|rest/items||New Dialog|Edit Dialog|#|USER_NAME:用户名;PRICE:xxx;",
                output(response -> dg.dgMulti("ejb/", columns(), "items", "dg.ftl", "rest/", request, response)));
        request.addParameter("formUrlMutil", "items/form");
        // Once formUrlMutil is set, it replaces the "#" default.
        assertEquals("items|rest/items||New Dialog|Edit Dialog|items/form|USER_NAME:用户名;PRICE:xxx;",
                output(response -> dg.dgMulti("ejb/", columns(), "items", "dg.ftl", "rest/", request, response)));
    }

    @Test
    void facadeAndResourceGeneratorsWriteTheirVariables() throws Exception {
        assertEquals("ItemFacade|select 1||||||", output(response -> dg.dgFacade("code.ftl", "ItemFacade", "select 1", request, response)));
        // The three lists are each written with a trailing ';', giving "d;i;u;".
        assertEquals("ItemFacade|select 1|ItemResource|rest/item||||d;i;u;",
                output(response -> dg.dgResource(List.of("d"), List.of("i"), List.of("u"), "rest/item", "code.ftl", "ItemFacade", "select 1", "ItemResource", request, response)));
        assertEquals("||||Item|ItemFacade||", output(response -> dg.dgSinglFacade("code.ftl", "ItemFacade", "Item", request, response)));
        assertEquals("||||Item|ItemFacade|ItemResource|", output(response -> dg.dgSinglResource("code.ftl", "ItemFacade", "Item", "ItemResource", request, response)));
    }

    @Test
    void aMissingTemplateGivesAnErrorMessage() {
        // A template missing from login/ftl/ yields HdMessageFactory.ERROR_CODE instead of an
        // exception.
        assertEquals("comnError", dg.dgFacade("none.ftl", "ItemFacade", "select 1", request, new MockHttpServletResponse()).getCode());
    }
}
