/*
 * Serves boards, sheets, page settings, query items, snapshots, sheet export and import, and code
 * images under /edc/report/board. Every method except getQrBarCode goes through ActionProcessor,
 * which gets ReportBoardServiceImpl for the calling user. The service is passed the request
 * parameters flattened by request2Map, and its answer is wrapped in Result.ok; void service calls
 * answer an empty Result.ok(). The sheet-viewing calls, including the two snapshot writes, use
 * handleWithShareRight, and the others use handleWithRight, both with the same RIGHT key.
 * exportSheet relies on BaseAction.exportZip and uploadReport on uploadFields and importZipUrl,
 * while getQrBarCode renders a PNG itself with ZXing.
 */
package com.zalredex.web;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.zalredex.action.ActionProcessor;
import com.zalredex.action.ServiceUtil;
import com.zalredex.action.result.Result;
import com.zalredex.core.service.impl.ReportBoardServiceImpl;
import com.zalredex.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Boards, sheets and their results. Reading a sheet's results, snapshots and settings also passes
 * for a user who may view the sheet (handleWithShareRight); the rest needs the design right.
 */
@Path("/edc/report/board")
@Produces(BaseAction.JSON)
public class ReportBoardAction extends BaseAction {

    @GET @Path("/newBoardGroup")
    public String newBoardGroup() {
        // The service receives the whole flattened map; a repeated parameter keeps only its first
        // value, and the map is built anew inside the lambda each time it runs.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).newBoardGroup(request2Map(request))));
    }

    @GET @Path("/boardGroupList")
    public String boardGroupList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).boardGroupList(request2Map(request))));
    }

    @GET @Path("/newBoard")
    public String newBoard() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).newBoard(request2Map(request))));
    }

    @GET @Path("/boardList")
    public String boardList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).boardList(request2Map(request))));
    }

    @GET @Path("/boardInfo")
    public String boardInfo() {
        // boardId is read with getParameter as well as being in the map; getParameter gives the
        // first value, matching request2Map, or null when the parameter is absent.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).boardInfo(request.getParameter("boardId"), request2Map(request))));
    }

    @GET @Path("/layouts")
    public String layouts() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).layouts(request2Map(request))));
    }

    @GET @Path("/analysis")
    public String analysis() {
        // handleWithShareRight lets a user who may view the sheet run the analysis without the
        // design right; the raw request and response also go to the service.
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).analysis(request2Map(request), request, response)));
    }

    @GET @Path("/sheetInfo")
    public String sheetInfo() {
        // sheetInfo is share-checked like analysis and gets sheetId both as an argument and inside
        // the map.
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).sheetInfo(request.getParameter("sheetId"), request2Map(request))));
    }

    @GET @Path("/sheetList")
    public String sheetList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).sheetList(request2Map(request))));
    }

    @GET @Path("/saveLayouts")
    public String saveLayouts() {
        // saveLayouts returns nothing, so the reply is an empty Result.ok(); a failure shows only
        // in the JSON the processor builds.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).saveLayouts(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/saveAsCustom")
    public String saveAsCustom() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).saveAsCustom(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/saveCustomSheet")
    public String saveCustomSheet() {
        // Unlike saveAsCustom, saveCustomSheet sends its return value back inside Result.ok.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).saveCustomSheet(request2Map(request))));
    }

    @GET @Path("/deleteSheet")
    public String deleteSheet() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).deleteSheet(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/sheetGroupList")
    public String sheetGroupList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).sheetGroupList(request2Map(request))));
    }

    @GET @Path("/sheet")
    public String sheet() {
        // sheet returns nothing to the client and needs the design right.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).sheet(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/advanced")
    public String advanced() {
        // advanced is one of the share-right calls, so users who may view the sheet reach it as
        // well.
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).advanced(request2Map(request))));
    }

    @GET @Path("/synchFromWorkflowField")
    public String synchFromWorkflowField() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).synchFromWorkflowField(request2Map(request))));
    }

    @GET @Path("/copySheet")
    public String copySheet() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).copySheet(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/exportSheet")
    @Produces({ZIP, JSON})
    public Response exportSheet() throws IOException {
        // exportZip makes a temporary zip, passes its path to the service as map key url and sends
        // the file back as report.zip. An empty zip or a false api_status sends the JSON instead,
        // which is why both ZIP and JSON are declared. The temporary file is deleted in a finally
        // block.
        return exportZip("report.zip", (user, map) -> ServiceUtil.getService(ReportBoardServiceImpl.class, user).exportSheet(map));
    }

    @GET @Path("/getJsonStr")
    public String getJsonStr() {
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getJsonStr(request2Map(request))));
    }

    @GET @Path("/getAllSheet")
    public String getAllSheet() {
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getAllSheet(request2Map(request))));
    }

    @GET @Path("/savePreviewImage")
    public String savePreviewImage() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).savePreviewImage(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/getImpExpLog")
    public String getImpExpLog() {
        // The user resolved by the processor goes to the service next to the map.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getImpExpLog(request2Map(request), user)));
    }

    @GET @Path("/uploadReport")
    public String uploadReport() {
        // uploadFields stores the multipart field file and answers its fileid and filename, and
        // importZipUrl gives tmpdir/edcimport as the base path that the import extends with a
        // random code. Both run inside the lambda, so the upload is stored only when the processor
        // runs it. appGroups is read straight from the request through Util.null2String rather
        // than from the map.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).uploadReport(Util.null2String(request.getParameter("appGroups")), importZipUrl(), uploadFields(), user)));
    }

    @GET @Path("/getImpExpDetailLog")
    public String getImpExpDetailLog() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getImpExpDetailLog(request2Map(request), user)));
    }

    @GET @Path("/savePageSetting")
    public String savePageSetting() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            // savePageSetting needs the design right and answers no data, while getPageSetting
            // below is also open to sheet viewers.
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).savePageSetting(request2Map(request), user);
            return Result.ok();
        });
    }

    @GET @Path("/getPageSetting")
    public String getPageSetting() {
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getPageSetting(request2Map(request), user)));
    }

    @GET @Path("/getSplitData")
    public String getSplitData() {
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getSplitData(request2Map(request))));
    }

    @GET @Path("/getAllData4Print")
    public String getAllData4Print() {
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getAllData4Print(request2Map(request))));
    }

    @GET @Path("/getSplitPageEnable")
    public String getSplitPageEnable() {
        // Reading the split-page flag is share-checked; setting it below needs the design right
        // and returns the service's answer.
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getSplitPageEnable(request2Map(request), user)));
    }

    @GET @Path("/setSplitPageEnable")
    public String setSplitPageEnable() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).setSplitPageEnable(request2Map(request), user)));
    }

    @GET @Path("/queryCustomCodeById")
    public String queryCustomCodeById() {
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).queryCustomCodeById(request2Map(request), user)));
    }

    @GET @Path("/saveCustomCode")
    public String saveCustomCode() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).saveCustomCode(request2Map(request), user);
            return Result.ok();
        });
    }

    @GET @Path("/getQueryItem")
    public String getQueryItem() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getQueryItem(request2Map(request), user)));
    }

    @GET @Path("/saveQueryItem")
    public String saveQueryItem() {
        // saveQueryItem returns the service's answer, unlike delQueryItem, which answers an empty
        // Result.ok().
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).saveQueryItem(request2Map(request), user)));
    }

    @GET @Path("/delQueryItem")
    public String delQueryItem() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).delQueryItem(request2Map(request), user);
            return Result.ok();
        });
    }

    @GET @Path("/getQueryFieldList")
    public String getQueryFieldList() {
        // getQueryFieldList is share-checked and receives the user as well as the map.
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getQueryFieldList(request2Map(request), user)));
    }

    @GET @Path("/saveSnapshotValue")
    public String saveSnapshotValue() {
        // The snapshot writes also use handleWithShareRight, so a user who may view the sheet can
        // save snapshot values without the design right.
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).saveSnapshotValue(request2Map(request), user);
            return Result.ok();
        });
    }

    @GET @Path("/createSnapshot")
    public String createSnapshot() {
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> {
            // createSnapshot gets the raw request and response besides the map and the user; the
            // reply is an empty Result.ok().
            ServiceUtil.getService(ReportBoardServiceImpl.class, user).createSnapshot(request2Map(request), user, request, response);
            return Result.ok();
        });
    }

    @GET @Path("/getSnapshotValue")
    public String getSnapshotValue() {
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getSnapshotValue(request2Map(request))));
    }

    @GET @Path("/getSnapshotDatas")
    public String getSnapshotDatas() {
        // getSnapshotDatas is share-checked and passes only the map.
        return ActionProcessor.handleWithShareRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportBoardServiceImpl.class, user).getSnapshotDatas(request2Map(request))));
    }

    /**
     * The image behind a QR code or barcode cell: content is Util.toBase64 of the text, as
     * AnalysisParams and HreflinkTrans build the link. A bad type or content answers 400.
     */
    @GET @Path("/getQrBarCode")
    @Produces("image/png")
    public Response getQrBarCode(@QueryParam("type") String type, @QueryParam("content") String content) throws IOException {
        // Any type other than barcode or qrcode, including a missing one (null), answers 400
        // before any encoding.
        boolean barcode = "barcode".equals(type);
        if (!barcode && !"qrcode".equals(type)) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        // UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps the quiet zone around the
        // code narrow.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // Decoding sits inside the try, so bad Base64 answers 400 just like an encoding
            // failure.
            String text = Util.fromBase64(Util.null2String(content));
            // barcode picks CODE_128 at a requested 300 by 80, and qrcode picks QR_CODE at 200 by
            // 200. For example, type=barcode with the Base64 of ABC123 gives a wide, flat Code 128
            // image.
            matrix = barcode ? new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 300, 80, hints)
                    : new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200, hints);
        } catch (Exception e) {
            // Any exception from decoding or encoding, such as text the chosen format cannot hold,
            // answers 400 with no body.
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        // The PNG is built in memory; an IOException from writing it is not caught and propagates
        // to Jersey.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(matrix, "png", out);
        return Response.ok(out.toByteArray(), "image/png").build();
    }
}
