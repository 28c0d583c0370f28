/*
 * Drives board groups, boards, their per-device layouts and the refusal paths through the web
 * layer's data calls. Each test makes its own group or board under a unique name, so no test reads
 * another's rows. The helpers work together: sheetOn adds a custom sheet to a board and returns
 * its id, and layout turns that id into one entry of the JSON that board/saveLayouts takes. One
 * test goes below the web layer to BoardBiz, so that it can empty the board table inside a
 * transaction that it then rolls back.
 */
package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.UserUtil;
import com.zalredex.core.biz.board.BoardBiz;

import org.junit.jupiter.api.Test;

/** Boards under board groups, over the web layer, and the error paths that ActionProcessor owns. */
class BoardJobTest extends WebTestBase {

    @Test
    void boardsAreFiledUnderGroupsAndReadBack() throws Exception {
        String groupName = unique("group");
        // newBoardGroup answers with the new group's id as a string, which is then the groupId of
        // both boards.
        String groupId = (String) data("board/newBoardGroup", "name", groupName);
        String first = (String) data("board/newBoard", "groupId", groupId, "name", "first");
        data("board/newBoard", "groupId", groupId, "name", "second");

        JSONArray boards = (JSONArray) data("board/boardList", "groupId", groupId);
        // Exactly two, since this test made the group.
        assertEquals(2, boards.size());
        // Boards made through data() read back with Admin as their creator's name.
        assertEquals("Admin", boards.getJSONObject(0).getString("creatorName"));
        String later = unique("group");
        data("board/newBoardGroup", "name", later);
        String groups = ((JSONArray) data("board/boardGroupList")).toJSONString();
        // The earlier group must come before the later one in the listing. The first check matters
        // because a missing name gives -1, which would pass the second check.
        assertTrue(groups.indexOf(groupName) >= 0 && groups.indexOf(groupName) < groups.indexOf(later));
        assertEquals("first", ((JSONObject) data("board/boardInfo", "boardId", first)).getString("name"));
    }

    @Test
    void aBoardsLayoutOfTwoSheetsReadsBackByType() throws Exception {
        // The group id is a fresh unique string; no group is created for it here.
        String board = (String) data("board/newBoard", "groupId", unique("g"), "name", "layouts");
        String first = sheetOn(board);
        String second = sheetOn(board);
        // pc holds both sheets side by side, widths 4 at x 0 and 6 at x 4, while mobile holds only
        // the first sheet at full width 12. layout(first, 4, 0) gives
        // {"i":first,"w":4,"h":2,"x":0,"y":0}.
        data("board/saveLayouts", "boardId", board, "layouts", "{\"pc\":[" + layout(first, 4, 0) + "," + layout(second, 6, 4)
                + "],\"mobile\":[" + layout(first, 12, 0) + "]}");

        JSONObject layouts = (JSONObject) data("board/layouts", "boardId", board);
        assertEquals(2, layouts.size());
        JSONArray pc = layouts.getJSONArray("pc");
        assertEquals(2, pc.size());
        // The order within pc is not fixed, so the entry for the first sheet is picked by its i.
        JSONObject one = pc.getJSONObject(pc.getJSONObject(0).getString("i").equals(first) ? 0 : 1);
        assertEquals(4, one.getIntValue("w"));
        // The name comes back from the sheet itself, since the saved JSON carries none.
        assertTrue(one.getString("name").startsWith("sheet_"));
        assertEquals(first, layouts.getJSONArray("mobile").getJSONObject(0).getString("i"));
        assertEquals(12, layouts.getJSONArray("mobile").getJSONObject(0).getIntValue("w"));
    }

    @Test
    void savingOneTypeReplacesOnlyThatTypeAndDropsLayoutsOfNoSheet() throws Exception {
        String board = (String) data("board/newBoard", "groupId", unique("g"), "name", "replace");
        String first = sheetOn(board);
        String second = sheetOn(board);
        data("board/saveLayouts", "boardId", board, "layouts", "{\"pc\":[" + layout(first, 4, 0) + "],\"mobile\":[" + layout(first, 12, 0) + "]}");

        // Only pc is sent: one entry for the second sheet and one for an id that names no sheet.
        data("board/saveLayouts", "boardId", board, "layouts", "{\"pc\":[" + layout(second, 3, 0) + "," + layout(unique("gone"), 3, 3) + "]}");
        JSONObject layouts = (JSONObject) data("board/layouts", "boardId", board);
        // The entry of no sheet is dropped, and mobile keeps what the first save gave it.
        assertEquals(1, layouts.getJSONArray("pc").size());
        assertEquals(second, layouts.getJSONArray("pc").getJSONObject(0).getString("i"));
        assertEquals(first, layouts.getJSONArray("mobile").getJSONObject(0).getString("i"));

        // No layouts at all changes nothing; an empty list clears its type, which then has no key.
        data("board/saveLayouts", "boardId", board);
        data("board/saveLayouts", "boardId", board, "layouts", "{\"mobile\":[]}");
        layouts = (JSONObject) data("board/layouts", "boardId", board);
        // Only pc is left, because mobile was cleared.
        assertEquals(1, layouts.size());
        assertEquals(1, layouts.getJSONArray("pc").size());
    }

    @Test
    void aNewBoardIsOrderedAfterTheLastOneAndFirstOnAnEmptyTable() {
        // BoardBiz is used directly, as user 1, so the table can be emptied first.
        BoardBiz biz = new BoardBiz(UserUtil.getUser(1));
        // Inside a transaction that is rolled back, so other tests never see the emptied table.
        DBUtil.beginTransaction();
        try {
            DBUtil.update("delete from edc_reportBoard");
            // With no rows in the table, the first board gets showorder 1.
            assertEquals(1, showorder(biz.newBoard(unique("g"), "first")));
            DBUtil.update("insert into edc_reportBoard (uuid, name, showorder) values (?,?,?)", unique("b"), "high", 41);
            // One row at 41 makes the next board 42, one past the highest order.
            assertEquals(42, showorder(biz.newBoard(unique("g"), "next")));
        } finally {
            DBUtil.rollbackTransaction();
        }
    }

    @Test
    void aCallWithoutUserOrRightIsRefused() throws Exception {
        // A call with no user is refused with api_status false and a fixed message.
        JSONObject noUser = callAs(null, "board/boardGroupList");
        assertFalse(noUser.getBooleanValue("api_status"));
        assertEquals("未获取到用户信息，请确认已登录", noUser.getString("message"));

        // User 2 lacks the right, and the refusal comes back inside data as noRight.
        JSONObject noRight = callAs("2", "board/newBoardGroup", "name", unique("refused"));
        assertTrue(noRight.getJSONObject("data").getBooleanValue("noRight"));

        // managing an app does not stand in for the right, nor for a share of the sheet
        int app = DataConnectListingsJobTest.uniqueId();
        // User 2 gets rightlevel 2 on a fresh app id.
        DBUtil.update("insert into edc_app_right (appid, userid, rightlevel) values (?,?,?)", app, 2, 2);
        assertTrue(callAs("2", "board/newBoardGroup", "name", unique("refused"), "edcAppid", String.valueOf(app)).getJSONObject("data").getBooleanValue("noRight"));
        // The sheet id names no sheet, so no share exists that could allow the call.
        assertTrue(callAs("2", "board/analysis", "sheetId", unique("none"), "edcAppid", String.valueOf(app)).getJSONObject("data").getBooleanValue("noRight"));
    }

    private static int showorder(String board) {
        // Reads the board's showorder straight from the table.
        return DBUtil.queryForObject("select showorder from edc_reportBoard where uuid = ?", Integer.class, board);
    }

    private static String sheetOn(String board) throws Exception {
        // saveCustomSheet answers with the new sheet's id under sheetid.
        return ((JSONObject) data("board/saveCustomSheet", "name", unique("sheet"), "boardId", board)).getString("sheetid");
    }

    private static String layout(String sheet, int w, int x) {
        // Every layout is 2 high on row 0; only the sheet, the width and x vary.
        return "{\"i\":\"" + sheet + "\",\"w\":" + w + ",\"h\":2,\"x\":" + x + ",\"y\":0}";
    }
}
