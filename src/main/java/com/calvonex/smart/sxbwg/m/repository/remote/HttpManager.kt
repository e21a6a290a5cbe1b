/*
 * Builds one OkHttp client and one Retrofit ApiService when the object is first used, then offers
 * a method per server endpoint that takes an RxJava Observer plus request values. Each method asks
 * ApiService for an Observable of ApiResponse and hands it to toSubscribe. toSubscribe runs the
 * call on the io scheduler, keeps only the datas part and delivers it to the Observer on the
 * Android main thread. Every request passes through the same interceptor chain, which adds an
 * Accept header and the p and api_token query values. The shared apiToken, deviceNum and language
 * values come from the base package and are read each time they are used, not cached here.
 */
package com.calvonex.smart.sxbwg.m.repository.remote

import android.util.Log

import com.google.gson.Gson
import com.calvonex.smart.sxbwg.m.base.BASE_URL_API
import com.calvonex.smart.sxbwg.m.base.apiToken
import com.calvonex.smart.sxbwg.m.base.deviceNum
import com.calvonex.smart.sxbwg.m.base.language
import com.calvonex.smart.sxbwg.m.bean.AcClassifyBean
import com.calvonex.smart.sxbwg.m.bean.AgeListBean
import com.calvonex.smart.sxbwg.m.bean.AncientBean
import com.calvonex.smart.sxbwg.m.bean.AnswerBean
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
import com.calvonex.smart.sxbwg.m.repository.remote.api.ApiResponse
import com.calvonex.smart.sxbwg.m.repository.remote.api.ApiService
import com.calvonex.smart.sxbwg.m.repository.remote.convert.GsonConverterFactory
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

/**
 * As a Kotlin object, the init block below runs once, on the first access to any member, and the
 * JVM finishes it before that access proceeds; so every lateinit field is assigned before any
 * endpoint method runs.
 */
object HttpManager{


    /**
     * Assigned once in init; it is the client Retrofit is bound to, so every ApiService call goes
     * through its interceptors.
     */
    private lateinit var okHttpClient: OkHttpClient
    /**
     * Seconds, applied only to the connect timeout; read and write timeouts keep the OkHttp
     * builder defaults.
     */
    private val DEFAULT_TIMEOUT = 10L
    /**
     * Built in init from the client, BASE_URL_API, the local GsonConverterFactory and the RxJava2
     * call adapter; used only to create mApiService.
     */
    private lateinit var mRetrofit: Retrofit
    /**
     * Retrofit proxy that every public method calls; toSubscribe requires its methods to return
     * Observable<ApiResponse<T>>, which the RxJava2 call adapter makes possible.
     */
    private lateinit var mApiService: ApiService

    //初始化
    init {
        // Bodies are logged only when Android's log level for the HttpManager tag is DEBUG or
        // lower, which by default it is not, so normal runs log nothing. The check runs once in
        // init, so raising the tag's level later (for example with setprop log.tag.HttpManager
        // DEBUG) takes effect only after the process restarts.
        val level = if (Log.isLoggable("HttpManager", Log.DEBUG))
            HttpLoggingInterceptor.Level.BODY
        else
            HttpLoggingInterceptor.Level.NONE

        // Every line the interceptor produces goes to Log.i under the same tag, whatever level was
        // chosen above.
        val loggingInterceptor = HttpLoggingInterceptor { Log.i("HttpManager", it) }
        loggingInterceptor.level = level

        // Application interceptors run in the order they are added, each seeing the request the
        // previous one passed on. Because logging is added first, it logs the request before the
        // later interceptors change it, so logged URLs lack the p and api_token values and the
        // Accept header. The logged response is the one returned through the whole chain.
        val builder = OkHttpClient.Builder()
        // Only the connect phase is bounded by DEFAULT_TIMEOUT. With retryOnConnectionFailure,
        // OkHttp may try again after a failed connection, so a failing call can take longer than
        // one timeout before onError.
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                //连接失败时重连
                .retryOnConnectionFailure(true)
                .addInterceptor(loggingInterceptor)   //打印请求日志
                .addInterceptor(BaseUrlInterceptor())
                .addInterceptor { chain ->
                    val request = chain.request()
                            .newBuilder()
                            .header("Accept", "application/json")
                            .build()
                    // header() replaces any Accept value an ApiService method declared, so every
                    // endpoint asks for JSON.
                    chain.proceed(request)
                }
                .addInterceptor{chain ->
                    val request = chain.request()
                    // apiToken is read per request inside the interceptor, so a token set after
                    // login is picked up by later calls without rebuilding the client.
                    // addQueryParameter appends, so an endpoint URL that already carries p or
                    // api_token in its query sends that name twice.
                    val token = apiToken
                    val httpUrl = request.url().newBuilder()
                            .addQueryParameter("p", "a" )
                            .addQueryParameter("api_token", token )
                            .build()


                    // Only the URL is swapped; newBuilder keeps the method, headers and body of
                    // the incoming request.
                    chain.proceed(request.newBuilder().url(httpUrl).build())
                }

        // Built after all interceptors are added; the builder is not used again.
        okHttpClient = builder.build()


        //创建Retrofit
        mRetrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(BASE_URL_API)
                .client(okHttpClient)
                .build()

        //创建Api接口
        mApiService = mRetrofit.create(ApiService::class.java)
    }


    /**
     * 将ApiResponse的datas部分剥离出来返回给subscriber
     */
    private fun<T> toSubscribe(observable: Observable<ApiResponse<T>>, subscriber: Observer<T>){
        // The source subscribes on the io scheduler, so the HTTP call never blocks the caller. map
        // drops code and msg and emits only datas, so this method does not check the response
        // code. If datas is null, RxJava 2's map rejects it and the Observer gets onError instead.
        // Results and errors arrive on the main thread, and disposal runs on io.
        observable.subscribeOn(Schedulers.io())
                .map(Function<ApiResponse<T>,T>{response ->
                    response.datas
                })
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    /**
     * 获取方案标题
     */
    fun loadHomeRoutes(subscriber: Observer<HomeRouteBean>) {
        // Like every public method below, it only picks the ApiService endpoint and forwards the
        // Observer; threading and unwrapping of datas happen in toSubscribe, so onNext and onError
        // run on the main thread.
        toSubscribe(mApiService.loadHomeRoutes(), subscriber)
    }

    /**************************获取3D地址******************************/
    fun load3DUrl(subscriber: Observer<String>) {
        toSubscribe(mApiService.load3DUrl(), subscriber)
    }

    /**
     * 搜索
     */
    fun search(subscriber: Observer<List<SearchBean>>, type:Int, title:String) {
        // type and title are forwarded unchanged; an empty title is not rejected here.
        toSubscribe(mApiService.search(type, title), subscriber)
    }

    /**
     * 获取欢迎页面信息
     */
    fun getWelcome(subscriber: Observer<WelcomeBean>) {
        toSubscribe(mApiService.getWelcome(), subscriber)
    }

    /**
     * 获取搜索关键字
     */
    fun getExhibitKeywordInfo(subscriber: Observer<KeywordBean>) {
        toSubscribe(mApiService.getExhibitKeywordInfo(), subscriber)
    }

    /**
     * 获取欢迎页问答的数据
     */
    fun getWelcomeQuestion(subscriber: Observer<HttpWelcomeQuestionBean>) {
        toSubscribe(mApiService.getWelcomeQuestion(), subscriber)
    }


    /**
     * 上传图片
     */
    fun uploadMomentPhoto(subscriber: Observer<String>, image: RequestBody) {
        // image is an already-built RequestBody, so the caller chooses its media type; nothing is
        // encoded here.
        toSubscribe(mApiService.uploadMomentPhoto(image), subscriber)
    }

    /**
     * 登录
     */
    fun login(subscriber: Observer<UserProfile>, username: String, password: String) {
        // The password is forwarded as given, and the current deviceNum is added as a third value
        // read at call time.
        toSubscribe(mApiService.login(username, password, deviceNum), subscriber)
    }

    /**
     * 退出登录
     */
    fun logout(subscriber: Observer<List<String>>) {
        toSubscribe(mApiService.logout(), subscriber)
    }

    /**
     * 发布自己的动态
     */
    fun sendMoment(subscriber: Observer<Int>, content:String, imgs:Array<String>) {
        toSubscribe(mApiService.sendMoment(content, imgs), subscriber)
    }

    /**
     * 获取文创分类
     */
    fun getWenCategary(subscriber: Observer<List<Data>>,apiToken:String) {
        // The apiToken parameter shadows the imported apiToken inside this method. The literal "a"
        // and the caller's token go to ApiService as arguments, while the interceptor still adds
        // the shared token to the query.
        toSubscribe(mApiService.getWenCategary("a",apiToken), subscriber)
    }
    /**
     * 获取文创列表
     */
    fun getWenCList(subscriber: Observer<List<WenCSubData>>,apiToken:String,first_class:String,second_class:String) {
        // Same pattern as getWenCategary; the two class ids are forwarded as strings in the order
        // first_class, second_class.
        toSubscribe(mApiService.getWenCList("a",apiToken,first_class,second_class), subscriber)
    }
    /**
     * 获取文创详情
     */
    fun getWenCDetail(subscriber: Observer<WenCDetail>,apiToken:String,id:String) {
        // Unlike the two calls above, no "a" argument is passed; only the token and id are sent.
        toSubscribe(mApiService.getWenCDetail(apiToken,id), subscriber)
    }


    /**
     * 获取消息内容
     */
    fun getMsgInfo(subscriber: Observer<List<MessageBean>>) {
        toSubscribe(mApiService.getMsgInfo(), subscriber)
    }

    /**
     * 获取展品详情
     */
    fun loadExhibitInfo(subscriber: Observer<Exhibit>, exhibit_id:String, src:Int,api_token:String?) {
        // language is read when this method is called and sent with the id, src and token; a null
        // api_token is passed to ApiService unchanged.
        toSubscribe(mApiService.loadExhibitInfo(exhibit_id, language, src, api_token), subscriber)
    }

    /**
     * 根据展品的名称获取展品
     */
    fun loadExhibitInfoByName(subscriber: Observer<Exhibit>, exhibit_name:String, api_token: String?) {
        toSubscribe(mApiService.loadExhibitDetailByName(exhibit_name, language, api_token), subscriber)
    }

    fun loadExhibitDetailByKnow(subscriber: Observer<Exhibit>, know_id:String, api_token: String?) {
        // Same shape as loadExhibitInfoByName, but the lookup key is know_id; there is no src
        // value.
        toSubscribe(mApiService.loadExhibitDetailByKnow(know_id, language, api_token), subscriber)
    }


    /**
     * 获取动态
     */
    fun getMoment(subscriber: Observer<List<MomentBean>>, skip: Int, take: Int) {
        // skip and take are passed through untouched; the caller computes them for each page.
        toSubscribe(mApiService.getMoment(skip, take), subscriber)
    }

    /**
     * 获取我的动态
     */
    fun getMyMoment(subscriber: Observer<List<MomentBean>>, skip: Int, take: Int) {
        toSubscribe(mApiService.getMyMoment(skip, take), subscriber)
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(subscriber: Observer<UserProfile>) {
        toSubscribe(mApiService.getUserInfo(), subscriber)
    }

    /**
     * 修改昵称
     */
    fun modifyNickname(subscriber: Observer<String>, nickname:String) {
        toSubscribe(mApiService.modifyNickname(nickname), subscriber)
    }

    /**
     * 获取特展的展品
     */
    fun loadExhibitsByRoom(subscriber: Observer<List<RoomExhibit>>, exhibit_room_id:String) {
        toSubscribe(mApiService.loadExhibitsByRoom(exhibit_room_id), subscriber)
    }

    /**
     * 获取年龄段
     */
    fun getAgeList(subscriber: Observer<AgeListBean>) {
        toSubscribe(mApiService.getAgeList(), subscriber)
    }

    /**
     * 获取教育程度
     */
    fun getEducationList(subscriber: Observer<List<String>>) {
        toSubscribe(mApiService.getEducationList(), subscriber)
    }

    /**
     * 修改头像
     */
    fun modifyAvatar(subscriber: Observer<String>, image: RequestBody) {
        // As with uploadMomentPhoto, the caller supplies a ready RequestBody and its media type.
        toSubscribe(mApiService.modifyAvatar(image), subscriber)
    }

    /**
     * 注册-激活码+年龄段
     */
    fun modifyAge(subscriber: Observer<String>,
                  adultAgeId:String,
                  childAgeId:String,
                  sex: String,
                  education: String,
                  interest: String
    ) {
        // The five strings are forwarded by position, so their order here must match the parameter
        // order of ApiService.modifyAge.
        toSubscribe(mApiService.modifyAge(
                adultAgeId,
                childAgeId,
                sex,
                education,
                interest
        ), subscriber)
    }

    /**
      * 文创banner
     */
    fun getWenCBanner(subscriber: Observer<List<WenCBanner>>){
        toSubscribe(mApiService.getWenCBanner(), subscriber)
    }

    /**
     * 社教信息获取
     */
    fun socialInfo(subscriber: Observer<List<MessageBean>>) {
        toSubscribe(mApiService.socialInfo(), subscriber)
    }

    /**
     * 抢票
     */
    fun showAcCover(subscriber: Observer<List<AcClassifyBean>>) {
        toSubscribe(mApiService.showAcCover(), subscriber)
    }

    /**
     * 加载地图得到楼层
     */
    fun loadMapInfo(subscriber: Observer<List<MapInfo>>) {
        toSubscribe(mApiService.loadMapInfo(), subscriber)
    }

    /**
     * 加载地图楼层的marker
     */
    fun loadCurrentMapMarkers(subscriber: Observer<List<MapMarker>>, floor_num:Int) {
        toSubscribe(mApiService.loadCurrentMapMarkers(floor_num), subscriber)
    }

    /**
     * 获取浏览轨迹
     */
    fun getVisitTrack(subscriber: Observer<List<VisitTrackBean>>) {
        toSubscribe(mApiService.getVisitTrack(), subscriber)
    }

    /**
     * 获取浏览日期详情
     */
    fun getVisitTrackDay(subscriber: Observer<VisitTrackDayBean>, date:String) {
        // date is forwarded as a plain string; it is not parsed or validated here.
        toSubscribe(mApiService.getVisitTrackDay(date), subscriber)
    }


    /**
     * 首页展示其他公共信息的一些接口
     */

    fun showEducationBanner(subscriber: Observer<List<String>>, cid:Int){
        // cid is forwarded unchanged; getRecommandInfo below follows the same pattern with a
        // different endpoint and element type.
        toSubscribe(mApiService.showEducationBanner(cid),subscriber)
    }


   fun getRecommandInfo(subscriber: Observer<List<RecommandBean>>, cid:Int){
        toSubscribe(mApiService.getRecommandInfo(cid),subscriber)
    }

   fun getLabelList(subscriber : Observer<List<Labelbean>>){
        toSubscribe(mApiService.getLabelList(),subscriber)
    }

    /**
     * 获取教育活动列表
     */
    fun showJinJList(subscriber : Observer<JinJBean>){
        toSubscribe(mApiService.showJinJList(),subscriber)
    }

    /**
     * 公共信息里的关于
     */
    fun showGXList(subscriber : Observer<List<GXCompanyBean>>,cid:Int){
        // The method name differs from the endpoint: this calls ApiService.getCompanyList.
        toSubscribe(mApiService.getCompanyList(cid),subscriber)
    }
    fun showGXDetail(subscriber : Observer<JinJBean>,cid:Int){
        toSubscribe(mApiService.getGXDetail(cid),subscriber)
    }

    /**
     * 精彩活动
     */
    fun showActivieDetail(subscriber : Observer<JinJBean>,cid:Int){
        // Calls ApiService.getActiveList and, like showGXDetail, delivers a JinJBean.
        toSubscribe(mApiService.getActiveList(cid),subscriber)
    }

    /**
     * 故事列表
     */
    fun getStoryList(subscriber : Observer<StoryBean>){
        toSubscribe(mApiService.getStoryList(),subscriber)
    }

    /**
     * 用户注册
     */
    fun userRegister(subscriber : Observer<LoginResultItem>,pwd:String?,email:String?
                     ,selfAge:Int,childAge:Int){
        // Sends the literal "a", the password and email as given, both ages, and the deviceNum
        // read at call time; a null pwd or email is not rejected here.
        toSubscribe(mApiService.userRegister("a",pwd,email,selfAge,childAge, deviceNum),subscriber)
    }

    /**
     * 第三方登录
     */
    fun thirdLogin(subscriber : Observer<LoginResultItem>,openId:String
                   ,b_from:String,name:String,avatarPath:String){
        // deviceNum is added from shared state, as in login and userRegister, so all three sign-in
        // paths send the same device value.
        toSubscribe(mApiService.thirdLogin(openId,b_from,name,avatarPath, deviceNum),subscriber)
    }

    /**
     * 注销登录
     */
    fun logoffUser(subscriber : Observer<Any>){
        // The Observer receives datas typed as Any, so a caller that needs its content has to cast
        // it.
        toSubscribe(mApiService.logoffUser(),subscriber)
    }


    /**
     * 重置密码
     */
    fun findPassword(subscriber: Observer<String>, email:String){
        toSubscribe(mApiService.findPassword(email),subscriber)
    }


    /**
     * 获取收藏列表
     */
    fun collectList(subscriber: Observer<UserCollect>, api_token:String) {
        // Like getWenCategary, passes "a" and the caller's token explicitly.
        toSubscribe(mApiService.collectList("a", api_token), subscriber)
    }

    /**
     * 获取推荐路线标题
     */
    fun loadRecommendRouteTitle(subscriber: Observer<List<RecommendRouteTitle>>) {
        // loadRecommendRouteTitle, loadRecommendRoutes and loadRecommendRouteExhibits all send the
        // current language; the last two also send road_id.
        toSubscribe(mApiService.loadRecommendRouteTitle(language), subscriber)
    }

    /**
     * 获取推荐路线大类
     */
    fun loadRecommendRoutes(subscriber: Observer<RecommendRouteList>, road_id:Int) {
        toSubscribe(mApiService.loadRecommendRoutes(language, road_id), subscriber)
    }

    /**
     * 获取推荐方案对应的展品
     */
    fun loadRecommendRouteExhibits(subscriber: Observer<RecommendRoute>, road_id:Int) {
        toSubscribe(mApiService.loadRecommendRouteExhibits(language, road_id), subscriber)
    }


    /**
     * 获取方案对应的展品
     */
    fun loadRecommendRouteExhibitsByProblem(subscriber: Observer<RecommendRoute>, exhibit_ids: String) {
        // exhibit_ids is one string holding all ids; this method does not split or check it.
        toSubscribe(mApiService.loadRecommendRouteExhibitsByProblem(language,exhibit_ids), subscriber)
    }

    fun roadProblem(subscriber: Observer<List<QuestionList>>, road_id:Int){
        toSubscribe(mApiService.roadProblem(), subscriber)
    }

    /**
     * 问答式路线
     */
    fun getRoadByProblem(subscriber: Observer<RouteByQuestion>, answerBean: AnswerBean) {
        // A new Gson serializes the whole AnswerBean, so the JSON keys follow the bean's fields or
        // their Gson annotations. This is the only method here that builds a request body itself.
        val json = Gson().toJson(answerBean)
        // The media type has no charset, so OkHttp encodes the JSON string as UTF-8.
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        toSubscribe(mApiService.getRoadByProblem(body), subscriber)
    }

    /**
     * 获取自建方案
     */
    fun loadExhibitionRoute(subscriber: Observer<List<ExhibitionRoute>>) {
        toSubscribe(mApiService.loadExhibitionRoute(language), subscriber)
    }


    /**
     * 请求一个编号
     */
    fun requestDeviceno(subscriber: Observer<String>){
        toSubscribe(mApiService.requestDeviceno(), subscriber)
    }

    /**
     *  上传设备位置
     */
    fun uploadPosition(subscriber: Observer<String>, major:Int){
        // Sends the current deviceNum with major; the caller does not supply a device number.
        toSubscribe(mApiService.uploadPosition(deviceNum,major),subscriber)
    }

    /**
     *  动态获取评论
     */
    fun momentComment(subscriber: Observer<List<CommentBean>>, pid:Int, skip:Int, take:Int){
        // pid, skip and take are forwarded in that order to ApiService.momentComment.
        toSubscribe(mApiService.momentComment(pid, skip, take), subscriber)
    }

    /**
     *  动态发送评论
     */
    fun writeMomentComment(subscriber: Observer<Int>, comment:String, pid:Int){
        toSubscribe(mApiService.writeMomentComment(comment, pid), subscriber)
    }

    /**
     *  对动态点赞
     */
    fun momentDoLike(subscriber: Observer<Int>, pid:Int){
        // The first argument is fixed at 1, so callers choose only pid.
        toSubscribe(mApiService.momentDoLike(1, pid), subscriber)
    }

    fun judgeMail(subscriber: Observer<String>,type:Int,mail:String){
        // Calls ApiService.judgeEmail; type and mail are forwarded unchanged.
        toSubscribe(mApiService.judgeEmail(type,mail),subscriber)
    }

    fun heartbeat(subscriber: Observer<String>){
        // Sends only the current deviceNum; the response string goes to the Observer.
        toSubscribe(mApiService.heartbeat(deviceNum),subscriber)
    }

    /**
     * 点赞
     */
    fun doLike(subscriber: Observer<CollectOrLikeBean>, exhibit_id: String, api_token: String) {
        // Unlike doCollect, no "a" value is passed; only exhibit_id and the token are sent.
        toSubscribe(mApiService.doLike( exhibit_id, api_token), subscriber)
    }

    /**
     * 收藏
     */
    fun doCollect(subscriber: Observer<CollectOrLikeBean>, exhibit_id: String ,api_token: String)
     {
        // Passes the literal "a" first, then exhibit_id and the caller's token.
        toSubscribe(mApiService.doCollect("a",exhibit_id,api_token), subscriber)
    }
    /**
     *
     * 获取活动说明
     */
    fun getAcIntruction(subscriber: Observer<InstructionBean>, cid:Int){
        toSubscribe(mApiService.getAcInstruction(cid), subscriber)
    }

    /**
     *
     * 获取活动二级列表
     */
    fun getBenefitSubClass(subscriber: Observer<JinJBean>, cid: Int){
        toSubscribe(mApiService.getBenefitSubClass(cid), subscriber)
    }

    /**
     *
     * 获取评论列表
     */
    fun getCommentInfo(subscriber: Observer<List<CommentEntity>>, aid: Int){
        // Forwards to ApiService.getCommentList, whose name differs from this method's.
        toSubscribe(mApiService.getCommentList(aid), subscriber)
    }

    /**
     *
     * 获取在线直播列表
     */
    fun getOnLineList(subscriber: Observer<List<OnLineBean>>, cid: Int){
        // Calls ApiService.getOnlineList; cid is forwarded unchanged.
        toSubscribe(mApiService.getOnlineList(cid), subscriber)
    }

    /**
     *
     * 预约在线活动
     */
    fun clickYes(subscriber: Observer<String>, aid: Int){
        toSubscribe(mApiService.clickYes(aid), subscriber)
    }

    /**
     *
     * 微信公众号
     */
    fun getWXInfo(subscriber: Observer<List<WeiXinBean>>){
        toSubscribe(mApiService.getWXInfo(), subscriber)
    }

    /**
     *
     * 设施
     */
    fun loadMapFacility(subscriber: Observer<List<MapFacility>>, floor_num: Int){
        toSubscribe(mApiService.loadMapFacility(floor_num), subscriber)
    }

    /**
     *
     * 专题页数据
     */
    fun getSortListHot(subscriber: Observer<List<TopicExhibit>>, type: Int){
        // getSortListHot and getSortListExhibition send the same type value to different endpoints
        // and expect different element types.
        toSubscribe(mApiService.getTopicSortListHot(type), subscriber)
    }
    fun getSortListExhibition(subscriber: Observer<List<TopicExhibition>>, type: Int){
        toSubscribe(mApiService.getTopicSortListExhibition(type), subscriber)
    }
    /**
     * The whole IntArray of major values goes out in one request.
     */
    fun getSortListNearBy(subscriber: Observer<List<TopicExhibit>>, major: IntArray){
        toSubscribe(mApiService.getTopicSortListDistance(major), subscriber)
    }

    /**
     *
     * 留言列表
     */
    fun commentList(subscriber: Observer<List<LeaveMsg>>){
        toSubscribe(mApiService.commentList(), subscriber)
    }

    /**
     *
     * 文创评论
     */
    fun wenChuangComments(subscriber: Observer<List<Int>>,api_token:String, content: String){
        // The caller's token and content are forwarded; the Observer receives a list of Int.
        toSubscribe(mApiService.wenChuangComments(api_token, content), subscriber)
    }

    /**
     *
     * 获取百科
     */
    fun getAncientInfo(subscriber: Observer<AncientBean>, aid:Int, hidethirdurl:Int){
        toSubscribe(mApiService.getAncientInfo(aid, hidethirdurl), subscriber)
    }

    /**
     *
     * 发布评论
     */
    fun publicComment(subscriber: Observer<String>, aid:Int, comment:String){
        toSubscribe(mApiService.publicComment(aid, comment), subscriber)
    }

    /**
     *
     * 加入我们
     */
    fun joinUs(subscriber: Observer<JoinUs>){
        //加入我们页面banner
        val joinUsGallery = mApiService.joinUsBanner()
        //加入我们页面数据
        val joinUsPage = mApiService.joinUsPages()

        //合并请求返回
        val merged = Observable.zip(joinUsGallery,joinUsPage,BiFunction<ApiResponse<List<String>>, ApiResponse<JoinUs.JoinUsPage>, ApiResponse<JoinUs>>{ banner, page ->
            ApiResponse<JoinUs>(banner.code, banner.msg, JoinUs(banner.datas as List<String>,page.datas as JoinUs.JoinUsPage) )
        })
        // zip waits for both calls and pairs their first results. The combined ApiResponse takes
        // code and msg from the banner response only, so the page response's code and msg are
        // dropped. If either request fails, the Observer gets onError and the other result is
        // discarded. A null datas in either response makes its cast throw inside the zip function,
        // which also ends in onError.
        toSubscribe(merged, subscriber)
    }

    /**
     * 获取我的评论列表
     */
    fun getMyComment(subscriber: Observer<List<CommentBean>>) {
        toSubscribe(mApiService.myComment(), subscriber)
    }

    /**
     * 绑定设备号
     */
    fun bindDeviceNo(subscriber: Observer<List<String>>, deviceNo: String, clientNo: String){
        toSubscribe(mApiService.bindDeviceNo(deviceNo, clientNo), subscriber)
    }

    /**
     * 绑定设备
     */
    fun bindDevice(subscriber: Observer<List<String>>, deviceNo: String, clientNo: String){
        // Same values as bindDeviceNo but calls ApiService.bindDevice with a fixed third argument
        // "phoneMode".
        toSubscribe(mApiService.bindDevice(deviceNo, clientNo, "phoneMode"), subscriber)
    }

    /**
     * 首页轮播图下的文字信息
     */
    fun msg(subscriber: Observer<List<MsgBean>>){
        toSubscribe(mApiService.msg(), subscriber)
    }

    /**
     * 获取相遇列表
     */
    fun checkRouteMeet(subscriber: Observer<List<RouteMeet>>,major:Int,road_id:Int){
        // Sends the current language and deviceNum around major and road_id, in the order
        // ApiService.checkRouteMeet takes them.
        toSubscribe(mApiService.checkRouteMeet(language,major,road_id, deviceNum), subscriber)
    }


    /**
     * 获取热门的展品
     */
    fun loadHotExhibits(subscriber: Observer<List<HotBean>>){
        toSubscribe(mApiService.loadHotExhibits(), subscriber)
    }

    /**
     * 获取热门的展览
     */
    fun loadHotExhibitions(subscriber: Observer<List<HotBean>>){
        // Both hot lists deliver HotBean elements; only the endpoint differs.
        toSubscribe(mApiService.loadHotExhibitions(), subscriber)
    }

    /**
     * 获取展览广场
     */
    fun loadQingTongExhibits(subscriber: Observer<List<QingTongExhibitBean>>, id:Int){
        toSubscribe(mApiService.loadQingTongExhibits(id), subscriber)
    }

    /**
     * 获取问卷调查信息
     */
    fun questionnaire(subscriber: Observer<List<Questionnaire>>){
        toSubscribe(mApiService.questionnaire(), subscriber)
    }

    /**
     * Separate call from questionnaire; the Observer receives a single string.
     */
    fun questionnaireDesc(subscriber: Observer<String>){
        toSubscribe(mApiService.questionnaireDesc(), subscriber)
    }

    /**
     * 获取预约信息
     */
    fun getAcBookInfo(subscriber: Observer<List<AppointmentBean>>) {
        // Calls ApiService.getBookInfo, whose name differs from this method's.
        toSubscribe(mApiService.getBookInfo(), subscriber)
    }

    /**
     * 获取展览详情
     */
    fun loadExhibitionDetail(subscriber: Observer<ExhibitionDetail>, exhibit_room_id: String){
        // exhibit_room_id is a String here, as in loadExhibitsByRoom.
        toSubscribe(mApiService.loadExhibitionDetail(exhibit_room_id), subscriber)
    }

    /**
     * 获取往期直播
     */
    fun getNewsPastInfo(subscriber: Observer<List<NewsPastBean>>, page: Int){
        // page is forwarded unchanged; getNewsOnLineInfo below takes the same kind of page value
        // but calls ApiService.getOnlineMuseumInfo.
        toSubscribe(mApiService.getNewsPastInfo(page), subscriber)
    }

    /**
     * 获取二分钟活动详情
     */
    fun getMiniuteExhibitInfo(subscriber: Observer<NewOnLineBean>, cid: Int){
        // Calls ApiService.getMinuteExhibitInfo, spelled differently from this method.
        toSubscribe(mApiService.getMinuteExhibitInfo(cid), subscriber)
    }

    /**
     * 获取线上活动
     */
    fun getOnlineInfo(subscriber: Observer<List<NewOnLineSubBean>>, cid: Int){
        toSubscribe(mApiService.getOnLineInfo(cid), subscriber)
    }

    /**
     * 获取banner
     */
    fun getTwoMinuteBanner(subscriber: Observer<List<TwoMinuteBannerBean>>){
        toSubscribe(mApiService.getTwoMinuteBanner(), subscriber)
    }

    /**
     * 获取网上博物馆
     */
    fun getNewsOnLineInfo(subscriber: Observer<List<NewsOnLineBean>>, page: Int){
        toSubscribe(mApiService.getOnlineMuseumInfo(page), subscriber)
    }

    /**
     * 参观引导,预约章程展品
     */
    fun getJoinUsActs(subscriber: Observer<List<JoinUsActivity>>, type: Int){
        toSubscribe(
                mApiService.getJoinUsActs(type),
                subscriber
        )
    }

    /**
     * 百科百台词汇
     */
    fun getSubAncientDatas(subscriber: Observer<List<SubAncientBean>>, aid: Int){
        toSubscribe(
                mApiService.getSubAncient(aid),
                subscriber
        )
    }

    /**
     * 字段是否开启
     */
    fun isOpenQuestion(subscriber: Observer<FunOpenBean>){
        toSubscribe(mApiService.isOpenQuestion(), subscriber)
    }

    /**
     * 获取消息
     */
    fun getMsgList(subscriber: Observer<List<MsgBeanP>>){
        // Calls ApiService.getMsgP, a different endpoint from getMsgInfo.
        toSubscribe(mApiService.getMsgP(), subscriber)
    }

    /**
     * 点赞
     */
    fun giveThumbs(subscriber: Observer<GiveThumbs>, exhibit_room_id: String){
        toSubscribe(mApiService.giveThumbs(exhibit_room_id), subscriber)
    }

    /**
     * 收藏
     */
    fun collectionP(subscriber: Observer<CollectionP>, exhibit_room_id: String){
        toSubscribe(mApiService.collectionP(exhibit_room_id), subscriber)
    }

    /**
     * 收藏
     */
    fun giveCollect(subscriber: Observer<CollectGive>, exhibit_room_id: String){
        // giveThumbs, collectionP and giveCollect all take an exhibit_room_id string; this one
        // calls ApiService.giveCollection and delivers CollectGive rather than CollectionP.
        toSubscribe(mApiService.giveCollection(exhibit_room_id), subscriber)
    }

    /**
     * 抽奖
     */
    fun luckDraw(subscriber: Observer<Prize>){
        toSubscribe(mApiService.luckDraw(), subscriber)
    }

    /**
     * 填写领奖信息
     */
    fun addPrizeInfo(subscriber: Observer<Any>, order_sn: String, name: String, phone: String){
        // order_sn, name and phone are forwarded in that order; the Observer receives datas
        // untyped as Any.
        toSubscribe(mApiService.addPrizeInfo(order_sn, name, phone), subscriber)
    }


    /**
     * 获取游览记录
     */
    fun getUserVisitRecord(subscriber: Observer<List<UserVisitRecordBean>>){
        // No user value is passed here; the api_token query value added by the interceptor goes
        // out with the request.
        toSubscribe(mApiService.getUserVisitRecord(), subscriber)
    }
}
