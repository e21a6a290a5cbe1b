/*
 * Declares the HTTP endpoints of the museum guide client as a Retrofit interface, so Retrofit
 * builds the implementation and each method only describes one request. Every method returns an
 * RxJava Observable of ApiResponse, and with Retrofit's RxJava adapter the request runs when the
 * Observable is subscribed, not when the method is called. The annotations choose the encoding:
 * @Query values go into the URL, @FormUrlEncoded with @Field sends a form body, @Multipart with
 * @Part sends multipart data, and @Body sends a prepared RequestBody unchanged. Paths have no
 * leading slash, so they resolve relative to the base URL the Retrofit instance is built with.
 */
package com.calvonex.smart.sxbwg.m.repository.remote.api

import com.calvonex.smart.sxbwg.m.bean.AcClassifyBean
import com.calvonex.smart.sxbwg.m.bean.AgeListBean
import com.calvonex.smart.sxbwg.m.bean.AncientBean
import com.calvonex.smart.sxbwg.m.bean.AppointmentBean
import com.calvonex.smart.sxbwg.m.bean.CollectGive
import com.calvonex.smart.sxbwg.m.bean.CollectOrLikeBean
import com.calvonex.smart.sxbwg.m.bean.CollectionP
import com.calvonex.smart.sxbwg.m.bean.CommentBean
import com.calvonex.smart.sxbwg.m.bean.CommentEntity
import com.calvonex.smart.sxbwg.m.bean.Data
import com.calvonex.smart.sxbwg.m.bean.Exhibit
import com.calvonex.smart.sxbwg.m.bean.ExhibitionDetail
import com.calvonex.smart.sxbwg.m.bean.ExhibitionRoute
import com.calvonex.smart.sxbwg.m.bean.FunOpenBean
import com.calvonex.smart.sxbwg.m.bean.GXCompanyBean
import com.calvonex.smart.sxbwg.m.bean.GiveThumbs
import com.calvonex.smart.sxbwg.m.bean.HomeRouteBean
import com.calvonex.smart.sxbwg.m.bean.HotBean
import com.calvonex.smart.sxbwg.m.bean.HttpWelcomeQuestionBean
import com.calvonex.smart.sxbwg.m.bean.InstructionBean
import com.calvonex.smart.sxbwg.m.bean.JinJBean
import com.calvonex.smart.sxbwg.m.bean.JoinUs
import com.calvonex.smart.sxbwg.m.bean.JoinUsActivity
import com.calvonex.smart.sxbwg.m.bean.KeywordBean
import com.calvonex.smart.sxbwg.m.bean.Labelbean
import com.calvonex.smart.sxbwg.m.bean.LeaveMsg
import com.calvonex.smart.sxbwg.m.bean.LoginResultItem
import com.calvonex.smart.sxbwg.m.bean.MapFacility
import com.calvonex.smart.sxbwg.m.bean.MapInfo
import com.calvonex.smart.sxbwg.m.bean.MapMarker
import com.calvonex.smart.sxbwg.m.bean.MessageBean
import com.calvonex.smart.sxbwg.m.bean.MomentBean
import com.calvonex.smart.sxbwg.m.bean.MsgBean
import com.calvonex.smart.sxbwg.m.bean.MsgBeanP
import com.calvonex.smart.sxbwg.m.bean.NewOnLineBean
import com.calvonex.smart.sxbwg.m.bean.NewOnLineSubBean
import com.calvonex.smart.sxbwg.m.bean.NewsOnLineBean
import com.calvonex.smart.sxbwg.m.bean.NewsPastBean
import com.calvonex.smart.sxbwg.m.bean.OnLineBean
import com.calvonex.smart.sxbwg.m.bean.Prize
import com.calvonex.smart.sxbwg.m.bean.QingTongExhibitBean
import com.calvonex.smart.sxbwg.m.bean.QuestionList
import com.calvonex.smart.sxbwg.m.bean.Questionnaire
import com.calvonex.smart.sxbwg.m.bean.RecommandBean
import com.calvonex.smart.sxbwg.m.bean.RecommendRoute
import com.calvonex.smart.sxbwg.m.bean.RecommendRouteList
import com.calvonex.smart.sxbwg.m.bean.RecommendRouteTitle
import com.calvonex.smart.sxbwg.m.bean.RoomExhibit
import com.calvonex.smart.sxbwg.m.bean.RouteByQuestion
import com.calvonex.smart.sxbwg.m.bean.RouteMeet
import com.calvonex.smart.sxbwg.m.bean.SearchBean
import com.calvonex.smart.sxbwg.m.bean.StoryBean
import com.calvonex.smart.sxbwg.m.bean.SubAncientBean
import com.calvonex.smart.sxbwg.m.bean.TopicExhibit
import com.calvonex.smart.sxbwg.m.bean.TopicExhibition
import com.calvonex.smart.sxbwg.m.bean.TwoMinuteBannerBean
import com.calvonex.smart.sxbwg.m.bean.UserCollect
import com.calvonex.smart.sxbwg.m.bean.UserProfile
import com.calvonex.smart.sxbwg.m.bean.UserVisitRecordBean
import com.calvonex.smart.sxbwg.m.bean.VisitTrackBean
import com.calvonex.smart.sxbwg.m.bean.VisitTrackDayBean
import com.calvonex.smart.sxbwg.m.bean.WeiXinBean
import com.calvonex.smart.sxbwg.m.bean.WelcomeBean
import com.calvonex.smart.sxbwg.m.bean.WenCBanner
import com.calvonex.smart.sxbwg.m.bean.WenCDetail
import com.calvonex.smart.sxbwg.m.bean.WenCSubData

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * 登陆注册
 * 闻创
 * 二分钟
 * 游客
 * 导图
 * 留言
 * 展览参观
 * 微信
 */
interface ApiService {

    /**
     * Takes the same theme_id query as the next call but uses a different path, and its data is
     * parsed into TopicExhibition items rather than TopicExhibit items.
     */
    @GET("exhibit/exhibit_room_order")
    fun getTopicSortListExhibition(@Query("theme_id") theme_id: Int): Observable<ApiResponse<List<TopicExhibition>>>

    /**
     * The distance sort after this one takes no theme and instead expands its IntArray into one
     * major[] query parameter per element, so [3, 5] gives major[]=3&major[]=5, and an empty array
     * adds no major parameter at all.
     */
    @GET("exhibit/exhibit_order")
    fun getTopicSortListHot(@Query("theme_id") theme_id: Int): Observable<ApiResponse<List<TopicExhibit>>>

    //这里为了实现 major[]=1
    @GET("exhibit/distance_order")
    fun getTopicSortListDistance(@Query("major[]") majorIds: IntArray): Observable<ApiResponse<List<TopicExhibit>>>

    @FormUrlEncoded
    @POST("users/register_bind")
    fun thirdLogin(@Field("openid") id: String,
                   @Field("b_from") from: String,
                   @Field("b_nickname") nickname: String,
                   @Field("b_avatar") avatar: String,
                   @Field("deviceno") deviceno: String): Observable<ApiResponse<LoginResultItem>>

    /**
     * Takes no parameters, and the data is read as a list of strings.
     */
    @GET("users/logout")
    fun logout(): Observable<ApiResponse<List<String>>>

    /**
     * The part name carries escaped quotes so that Retrofit writes the Content-Disposition header
     * as form-data; name="avatar"; filename="avatar.png". The body therefore reaches the server as
     * a file called avatar.png whatever its real format, and the RequestBody's own media type is
     * sent as the part type.
     */
    @Multipart
    @POST("users/avatar")
    fun modifyAvatar(@Part("avatar\"; filename=\"avatar.png") image: RequestBody): Observable<ApiResponse<String>>

    /**
     * The new nickname travels in the form body, and the result data is a single string.
     */
    @FormUrlEncoded
    @POST("users/nickname")
    fun modifyNickname(@Field("nickname") nickname: String): Observable<ApiResponse<String>>

    @FormUrlEncoded
    @POST("users/modify_age")
    fun modifyAge(
            @Field("adult_age_id") adultId: String,
            @Field("child_age_id") childId: String,
            @Field("sex") sex: String,
            @Field("xueli") education: String,
            @Field("interst") interest: String
    ): Observable<ApiResponse<String>>

    /**
     * The token is passed explicitly as the api_token form field and is non-null, so a caller must
     * have a token before calling.
     */
    @FormUrlEncoded
    @POST("users/like_exhibit")
    fun doLike(@Field("exhibit_id") exhibit_id: String, @Field("api_token") token: String)
            : Observable<ApiResponse<CollectOrLikeBean>>

    /**
     * p is sent as a form field next to the exhibit id and the token. The same p and api_token
     * pair appears on collectList and on the wenchuang listing queries.
     */
    @FormUrlEncoded
    @POST("users/collect_exhibit")
    fun doCollect(@Field("p") p: String, @Field("exhibit_id") exhibit_id: String, @Field("api_token") token: String)
            : Observable<ApiResponse<CollectOrLikeBean>>

    /**
     * floor_num selects the floor whose markers are returned; loadMapFacility uses the same key to
     * ask for the facilities on a floor.
     */
    @GET("map/get_exhibit_list_by_map")
    fun loadCurrentMapMarkers(@Query("floor_num") floor_num: Int): Observable<ApiResponse<List<MapMarker>>>

    /**
     * This call and the two after it send only exhibit_room_id as a form field and carry no
     * api_token parameter, unlike the exhibit like and collect calls. Each parses its result into
     * its own type.
     */
    @FormUrlEncoded
    @POST("users/like_exhibit_room")
    fun giveThumbs(@Field("exhibit_room_id") exhibit_room_id: String):
            Observable<ApiResponse<GiveThumbs>>

    @FormUrlEncoded
    @POST("users/collect_exhibit_room")
    fun collectionP(@Field("exhibit_room_id") exhibit_room_id: String):
            Observable<ApiResponse<CollectionP>>

    @FormUrlEncoded
    @POST("users/collect_like_exhibit_room_status")
    fun giveCollection(@Field("exhibit_room_id") exhibit_room_id: String):
            Observable<ApiResponse<CollectGive>>

    @GET("get_exhibit_info")
    fun getExhibitKeywordInfo(): Observable<ApiResponse<KeywordBean>>

    @GET("exhibit/exhibit_detail_by_know")
    fun loadExhibitDetailByKnow(
            @Query("know_id") know_id: String,
            @Query("language") language: Int,
            @Query("api_token") token: String?
    ): Observable<ApiResponse<Exhibit>>

    @GET("exhibit/exhibit_detail_by_name")
    fun loadExhibitDetailByName(
            @Query("exhibit_name") name: String,
            @Query("language") language: Int,
            @Query("api_token") token: String?
    ): Observable<ApiResponse<Exhibit>>

    /**
     * src is an extra Int query parameter that the know-based and name-based lookups do not send.
     */
    @GET("exhibit/exhibit_detail")
    fun loadExhibitInfo(@Query("exhibit_id") exhibit_id: String, @Query("language") language: Int,
                        @Query("src") src: Int, @Query("api_token") token: String?):
            Observable<ApiResponse<Exhibit>>

    /**
     * aid identifies the activity for the upvote, comment and getcomment calls.
     */
    @FormUrlEncoded
    @POST("activity/upvote")
    fun clickYes(@Field("aid") aid: Int): Observable<ApiResponse<String>>

    @FormUrlEncoded
    @POST("activity/comment")
    fun publicComment(@Field("aid") aid: Int, @Field("comment") comment: String):
            Observable<ApiResponse<String>>

    /**
     * Although it only fetches comments, this is a form POST, so aid travels in the body rather
     * than in the URL.
     */
    @FormUrlEncoded
    @POST("activity/getcomment")
    fun getCommentList(@Field("aid") aid: Int): Observable<ApiResponse<List<CommentEntity>>>

    /**
     * Here p and the token are query parameters of a GET, whereas doCollect sends the same pair as
     * form fields.
     */
    @GET("users/collect_list")
    fun collectList(@Query("p") p: String, @Query("api_token") token: String): Observable<ApiResponse<UserCollect>>

    @GET("users/age_list")
    fun getAgeList(): Observable<ApiResponse<AgeListBean>>

    @GET("users/education")
    fun getEducationList(): Observable<ApiResponse<List<String>>>

    @GET("activity/pinpai")
    fun getLabelList(): Observable<ApiResponse<List<Labelbean>>>

    @GET("activity/getdirection")
    fun getAcInstruction(@Query("cid") cid: Int): Observable<ApiResponse<InstructionBean>>

    @GET("activity/guanxiao_hudong")
    fun getCompanyList(@Query("cid") cid: Int): Observable<ApiResponse<List<GXCompanyBean>>>

    @GET("activity/actlist_guanxiao_children")
    fun getGXDetail(@Query("cid") cid: Int): Observable<ApiResponse<JinJBean>>

    @GET("activity/actlist_gongyi_children")
    fun getBenefitSubClass(@Query("cid") cid: Int): Observable<ApiResponse<JinJBean>>

    @GET("activity/actindex")
    fun showAcCover(): Observable<ApiResponse<List<AcClassifyBean>>>

    @GET("activity/actlist_jinjie")
    fun showJinJList(): Observable<ApiResponse<JinJBean>>

    @GET("activity/getbanner")
    fun showEducationBanner(@Query("cid") cid: Int): Observable<ApiResponse<List<String>>>

    @GET("activity/actlist_zjjd_bwgxkt")
    fun getActiveList(@Query("cid") cid: Int): Observable<ApiResponse<JinJBean>>

    @GET("activity/actlist_wxyd")
    fun getWXInfo(): Observable<ApiResponse<List<WeiXinBean>>>

    @GET("info/get_network_museum_list")
    fun getOnlineMuseumInfo(@Query("page") page: Int): Observable<ApiResponse<List<NewsOnLineBean>>>

    @GET("index")
    fun loadHomeRoutes(): Observable<ApiResponse<HomeRouteBean>>

    @GET("info/get_past_info_list")
    fun getNewsPastInfo(@Query("page") page: Int): Observable<ApiResponse<List<NewsPastBean>>>

    /**
     * Three methods call this same path with the same cid query. They differ only in how the data
     * is parsed: as a list of OnLineBean, as a single NewOnLineBean, or as a list of
     * NewOnLineSubBean. The caller must choose the method whose type matches the shape returned
     * for its cid.
     */
    @GET("activity/actlist_xianshang_children")
    fun getOnlineList(@Query("cid") cid: Int): Observable<ApiResponse<List<OnLineBean>>>

    @GET("activity/actlist_xianshang_children")
    fun getMinuteExhibitInfo(@Query("cid") cid: Int): Observable<ApiResponse<NewOnLineBean>>

    @GET("activity/actlist_xianshang_children")
    fun getOnLineInfo(@Query("cid") cid: Int): Observable<ApiResponse<List<NewOnLineSubBean>>>

    @GET("quanjing")
    fun load3DUrl(): Observable<ApiResponse<String>>

    /**
     * hidethirdurl is sent as an Int form field next to the activity id.
     */
    @FormUrlEncoded
    @POST("activity/getactivity")
    fun getAncientInfo(@Field("aid") aid: Int, @Field("hidethirdurl") third: Int):
            Observable<ApiResponse<AncientBean>>

    @GET("activity/actlist_twjgs")
    fun getStoryList(): Observable<ApiResponse<StoryBean>>

    @GET("activity/realactivity")
    fun getMsgP(): Observable<ApiResponse<List<MsgBeanP>>>

    @GET("activity/meili_list")
    fun getSubAncient(@Query("aid") aid: Int): Observable<ApiResponse<List<SubAncientBean>>>

    @GET("activity/recommend")
    fun getRecommandInfo(@Query("cid") cid: Int): Observable<ApiResponse<List<RecommandBean>>>

    @GET("info/index")
    fun getMsgInfo(): Observable<ApiResponse<List<MessageBean>>>

    @GET("activity/getbook")
    fun getBookInfo(): Observable<ApiResponse<List<AppointmentBean>>>

    /**
     * Although it submits prize details, this is a GET, so order_sn, name and phone all travel in
     * the URL query string. The data is typed Any, so no specific result type is bound.
     */
    @GET("paper/addPrizeInfo")
    fun addPrizeInfo(@Query("order_sn") order_sn: String, @Query("name") name: String, @Query("phone") phoneNumber: String): Observable<ApiResponse<Any>>

    @GET("paper/prize")
    fun luckDraw(): Observable<ApiResponse<Prize>>

    @GET("paper/paper_list")
    fun questionnaire(): Observable<ApiResponse<List<Questionnaire>>>

    @GET("paper/question_desc")
    fun questionnaireDesc(): Observable<ApiResponse<String>>

    @GET("know/get_welcome")
    fun getWelcome(): Observable<ApiResponse<WelcomeBean>>

    @GET("know/get_problem")
    fun getWelcomeQuestion(): Observable<ApiResponse<HttpWelcomeQuestionBean>>

    /**
     * Returns the device number as a string. heartbeat below takes a deviceno string as its only
     * query parameter.
     */
    @GET("device/request_deviceno")
    fun requestDeviceno(): Observable<ApiResponse<String>>

    @GET("device/heartbeat")
    fun heartbeat(@Query("deviceno") deviceno: String): Observable<ApiResponse<String>>

    @FormUrlEncoded
    @Headers("url_name:location")
    @POST("gateway/bind")
    fun bindDevice(@Field("unique_deviceno") deviceno: String,
                   @Field("client_id") client_id: String,
                   @Field("phone_model") phoneMode: String): Observable<ApiResponse<List<String>>>

    /**
     * Unlike bindDevice, this call sends the device number under the key device_id and carries no
     * extra header.
     */
    @FormUrlEncoded
    @POST("bind_deviceno")
    fun bindDeviceNo(@Field("device_id") deviceno: String,
                     @Field("client_id") client_id: String): Observable<ApiResponse<List<String>>>

    /**
     * The mail address goes into the URL query string of a GET. judgeEmail also sends an Int type
     * next to the address.
     */
    @GET("mail/send")
    fun findPassword(@Query("mail") email: String): Observable<ApiResponse<String>>

    @GET("mail/judge_mail")
    fun judgeEmail(@Query("type") type: Int, @Query("mail") email: String): Observable<ApiResponse<String>>

    @GET("map/map_info")
    fun loadMapInfo(): Observable<ApiResponse<List<MapInfo>>>

    @GET("map/get_facility_by_map")
    fun loadMapFacility(@Query("floor_num") floor_num: Int): Observable<ApiResponse<List<MapFacility>>>

    /**
     * major is sent as an Int form field together with the device number.
     */
    @FormUrlEncoded
    @POST("map/positions")
    fun uploadPosition(@Field("deviceno") deviceno: String, @Field("major") major: Int)
            : Observable<ApiResponse<String>>

    /**
     * The token goes in the form body, and the result data is a list of integers.
     */
    @FormUrlEncoded
    @POST("wenchuang/comments")
    fun wenChuangComments(@Field("api_token") token: String, @Field("comments") comments: String): Observable<ApiResponse<List<Int>>>

    @GET("wenchuang/comment_list")
    fun commentList(): Observable<ApiResponse<List<LeaveMsg>>>

    @GET("exhibit/search")
    fun search(@Query("type") type: Int, @Query("title") title: String): Observable<ApiResponse<List<SearchBean>>>

    @GET("sys_notice_list")
    fun msg(): Observable<ApiResponse<List<MsgBean>>>

    @GET("users/user_del")
    fun logoffUser(): Observable<ApiResponse<Any>>

    @GET("users/mycomment")
    fun myComment(): Observable<ApiResponse<List<CommentBean>>>

    @GET("exhibit/hot_exhibit_more")
    fun loadHotExhibits(): Observable<ApiResponse<List<HotBean>>>

    /**
     * The three route calls here take language as an Int. road_info and change_road also take
     * road_id, while road_info_by_problem takes its exhibit ids as a single string under
     * exhibit_ids, so any list of ids must already be joined into that one value.
     */
    @GET("road_info")
    fun loadRecommendRouteExhibits(@Query("language") language: Int, @Query("road_id") road_id: Int): Observable<ApiResponse<RecommendRoute>>

    @GET("change_road")
    fun checkRouteMeet(@Query("language") language: Int, @Query("major") major: Int, @Query("road_id") road_id: Int, @Query("deviceno") deviceno: String): Observable<ApiResponse<List<RouteMeet>>>

    @GET("road_info_by_problem")
    fun loadRecommendRouteExhibitsByProblem(@Query("language") language: Int, @Query("exhibit_ids") url: String): Observable<ApiResponse<RecommendRoute>>

    @GET("exhibit/get_exhibit_list_by_room_with_route")
    fun loadExhibitsByRoom(@Query("exhibit_room_id") exhibit_room_id: String): Observable<ApiResponse<List<RoomExhibit>>>

    @GET("exhibit/exhibit_list_by_exhibit_room")
    fun loadQingTongExhibits(@Query("exhibit_room_id") exhibit_room_id: Int): Observable<ApiResponse<List<QingTongExhibitBean>>>

    /**
     * password and email are nullable, and Retrofit omits a form field whose value is null, so
     * either can be left out of the body. The Int age ids, p and deviceno are always sent.
     */
    @FormUrlEncoded
    @POST("users/register")
    fun userRegister(@Field("p") p: String, @Field("password") password: String?, @Field("email") email: String?, @Field("self_age") adultId: Int, @Field("child_age") childId: Int, @Field("deviceno") deviceno: String): Observable<ApiResponse<LoginResultItem>>

    /**
     * The credentials are form fields, so they travel in the POST body rather than in the URL. The
     * reply is parsed as a UserProfile, unlike the LoginResultItem that register and thirdLogin
     * return.
     */
    @FormUrlEncoded
    @POST("users/login")
    fun login(@Field("username") username: String, @Field("password") password: String, @Field("deviceno") deviceno: String): Observable<ApiResponse<UserProfile>>

    @GET("exhibit/hot_exhibit_room_more")
    fun loadHotExhibitions(): Observable<ApiResponse<List<HotBean>>>

    @GET("exhibit/exhibit_room_detail")
    fun loadExhibitionDetail(@Query("exhibit_room_id") exhibit_room_id: String): Observable<ApiResponse<ExhibitionDetail>>

    @GET("exhibition_road")
    fun loadExhibitionRoute(@Query("language") language: Int): Observable<ApiResponse<List<ExhibitionRoute>>>

    @GET("road_list")
    fun loadRecommendRouteTitle(@Query("language") language: Int): Observable<ApiResponse<List<RecommendRouteTitle>>>

    @GET("home_road_info")
    fun loadRecommendRoutes(@Query("language") language: Int, @Query("road_id") road_id: Int): Observable<ApiResponse<RecommendRouteList>>

    @GET("activity/get_quweiwd_switch")
    fun isOpenQuestion(): Observable<ApiResponse<FunOpenBean>>

    @GET("road_problem")
    fun roadProblem(): Observable<ApiResponse<List<QuestionList>>>

    @POST("get_road_by_problem")
    fun getRoadByProblem(@Body answer_arr: RequestBody): Observable<ApiResponse<RouteByQuestion>>

    /**
     * skip and take are passed through unchanged as query parameters; getMyMoment and
     * momentComment use the same pair.
     */
    @GET("pai_list")
    fun getMoment(@Query("skip") skip: Int, @Query("take") take: Int): Observable<ApiResponse<List<MomentBean>>>

    @GET("my_pai_list")
    fun getMyMoment(@Query("skip") skip: Int, @Query("take") take: Int): Observable<ApiResponse<List<MomentBean>>>

    /**
     * Each element of imgs becomes its own img[] form field, so two strings produce two img[]
     * entries in the body. An empty array sends only content.
     */
    @FormUrlEncoded
    @POST("send_pai")
    fun sendMoment(@Field("content") content: String, @Field("img[]") imgs: Array<String>): Observable<ApiResponse<Int>>

    @GET("pai_comment_list")
    fun momentComment(@Query("pid") pid: Int, @Query("skip") skip: Int, @Query("take") take: Int): Observable<ApiResponse<List<CommentBean>>>

    /**
     * type is an Int query parameter next to pid, and the result data is an Int.
     */
    @GET("pai_dolike")
    fun momentDoLike(@Query("type") type: Int, @Query("pid") pid: Int): Observable<ApiResponse<Int>>

    @FormUrlEncoded
    @POST("pai_comment")
    fun writeMomentComment(@Field("comment") comment: String, @Field("pid") pid: Int): Observable<ApiResponse<Int>>

    /**
     * Uses the same quoted part-name pattern as modifyAvatar, but the field name is pai; the
     * filename still reads avatar.png.
     */
    @Multipart
    @POST("pai_uploadimg")
    fun uploadMomentPhoto(@Part("pai\"; filename=\"avatar.png") image: RequestBody): Observable<ApiResponse<String>>

    @GET("users/get_all_visit_record")
    fun getUserVisitRecord(): Observable<ApiResponse<List<UserVisitRecordBean>>>

    @GET("users/visit_trajery")
    fun getVisitTrack(): Observable<ApiResponse<List<VisitTrackBean>>>

    /**
     * The date goes out as a plain string, so its format is whatever the caller builds.
     */
    @GET("users/visit_trajery4_date")
    fun getVisitTrackDay(@Query("date") day: String): Observable<ApiResponse<VisitTrackDayBean>>

    @GET("activity/getbanner_second")
    fun getTwoMinuteBanner(): Observable<ApiResponse<List<TwoMinuteBannerBean>>>

    /**
     * Requests the same info/index path, with no parameters and the same result type, as
     * getMsgInfo, so the two declarations produce identical requests.
     */
    @GET("info/index")
    fun socialInfo(): Observable<ApiResponse<List<MessageBean>>>

    @GET("users/info")
    fun getUserInfo(): Observable<ApiResponse<UserProfile>>

    //闻创
    @GET("wenchuang/get_wenchuang_banner")
    fun getWenCBanner(): Observable<ApiResponse<List<WenCBanner>>>

    /**
     * p and api_token are query parameters on this call and on the two wenchuang calls after it.
     */
    @GET("wenchuang/get_class")
    fun getWenCategary(@Query("p") p: String, @Query("api_token") token: String): Observable<ApiResponse<List<Data>>>

    /**
     * first_class and second_class are non-null Strings, so both are always present in the query,
     * and an empty string is sent as an empty value such as second_class=.
     */
    @GET("wenchuang/get_wenchuang_list_by_class")
    fun getWenCList(@Query("p") p: String, @Query("api_token") token: String
                    , @Query("first_class") first_class: String, @Query("second_class") second_class: String)
            : Observable<ApiResponse<List<WenCSubData>>>

    @GET("wenchuang/wenchuang_detail")
    fun getWenCDetail(@Query("api_token") token: String, @Query("id") id: String): Observable<ApiResponse<WenCDetail>>

    @GET("volunteer/banner")
    fun joinUsBanner(): Observable<ApiResponse<List<String>>>

    @GET("volunteer/get_volunteer_activity")
    fun getJoinUsActs(@Query("type") type: Int): Observable<ApiResponse<List<JoinUsActivity>>>

    /**
     * The data is parsed into JoinUsPage, a type nested inside JoinUs.
     */
    @GET("volunteer/get_volunteer_list")
    fun joinUsPages(): Observable<ApiResponse<JoinUs.JoinUsPage>>

}
