package com.zalredex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** Boards under board groups, over the web layer, and the error paths that ActionProcessor owns. */
class BoardJobTest extends WebTestBase {

    @Test
    void boardsAreFiledUnderGroupsAndReadBack() throws Exception {
        String groupName = unique("group");
        String groupId = (String) data("board/newBoardGroup", "name", groupName);
        String first = (String) data("board/newBoard", "groupId", groupId, "name", "first");
        data("board/newBoard", "groupId", groupId, "name", "second");

        JSONArray boards = (JSONArray) data("board/boardList", "groupId", groupId);
        assertEquals(2, boards.size());
        assertEquals("Admin", boards.getJSONObject(0).getString("creatorName"));
        assertTrue(((JSONArray) data("board/boardGroupList")).toJSONString().contains(groupName));
        assertEquals("first", ((JSONObject) data("board/boardInfo", "boardId", first)).getString("name"));
    }

    @Test
    void aCallWithoutUserOrRightIsRefused() throws Exception {
        JSONObject noUser = callAs(null, "board/boardGroupList");
        assertFalse(noUser.getBooleanValue("api_status"));
        assertEquals("未获取到用户信息，请确认已登录", noUser.getString("message"));

        JSONObject noRight = callAs("2", "board/newBoardGroup", "name", unique("refused"));
        assertTrue(noRight.getJSONObject("data").getBooleanValue("noRight"));
    }
}
