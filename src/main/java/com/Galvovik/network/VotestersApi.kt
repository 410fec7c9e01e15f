/*
 * Declares the HTTP endpoints as a Retrofit interface that RetrofitClient turns into three
 * proxies: two against the API base and one against the bootstrap bucket base. Each method only
 * builds a Call, which sends nothing until a caller runs execute or enqueue. Every method except
 * getTermsAndCond takes Content-Type and X-Api-Version as plain arguments, so callers must supply
 * them on each call. Most user and quiz calls also take a query map that is appended to the URL.
 * Responses are read through the lenient Gson converter that RetrofitClient registers.
 */
package com.Galvovik.network

import com.Galvovik.models.app.friend.FriendResponse
import com.Galvovik.models.app.login.FacebookPojoData
import com.Galvovik.models.app.login.LoginData
import com.Galvovik.models.app.login.LoginDataRefresh
import com.Galvovik.models.app.login.LoginPojoData
import com.Galvovik.models.app.login.Payout
import com.Galvovik.models.app.login.ReferrealAdded
import com.Galvovik.models.app.login.RegisterData
import com.Galvovik.models.app.login.RequestPojoData
import com.Galvovik.models.app.login.Specs
import com.Galvovik.models.app.login.Success
import com.Galvovik.models.app.login.Sucess
import com.Galvovik.models.app.login.Terms
import com.Galvovik.models.app.login.UserExistData
import com.Galvovik.models.app.quizes.AblyResponse
import com.Galvovik.models.app.quizes.MyQuiz
import com.Galvovik.models.app.quizes.QuizDetails
import com.Galvovik.models.app.quizes.QuizItem
import com.Galvovik.models.app.scoreboard.FriendScoreboard
import com.Galvovik.models.app.scoreboard.LeaderBoard
import com.Galvovik.models.app.store.RedemeCode
import com.Galvovik.models.app.store.Store
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Retrofit parses a Content-Type header argument as the media type of the request, so a malformed
 * value makes building the request throw IllegalArgumentException before anything is sent.
 */
interface VotestersApi {
    /**
     * Paths have no leading slash, so they resolve under the base URL's path: with the default
     * base, login/userLogin becomes .../api/login/userLogin, whereas a leading slash would drop
     * the api segment.
     */
    @POST("login/userLogin")
    fun apiLogin(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Body body: LoginPojoData
    ): Call<LoginData>

    @POST("login/loginFacebookUser")
    fun apiSocialLogin(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Body body: FacebookPojoData
    ): Call<LoginData>

    @POST("login/refreshToken")
    fun apiRefreshToken(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Body body: LoginPojoData
    ): Call<LoginData>

    /**
     * apiRequestPassword, apiRegister, apiPasswordReset and verifyPhone all post the same
     * RequestPojoData type, so a field added to it is serialized and sent by all four.
     */
    @POST("login/requestResetCode")
    fun apiRequestPassword(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Body body: RequestPojoData
    ): Call<RegisterData>

    @POST("login/createUser")
    fun apiRegister(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Body body: RequestPojoData
    ): Call<RegisterData>

    @POST("login/passwordReset")
    fun apiPasswordReset(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Body body: RequestPojoData
    ): Call<LoginData>

    /**
     * apiLogin, apiRefreshToken, apiReset, apiReuestPaypal and answerQuestion likewise share
     * LoginPojoData as their body.
     */
    @POST("login/resetDeviceBits")
    fun apiReset(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Body body: LoginPojoData
    ): Call<Sucess>

    /**
     * The Gson converter turns the response into a String, so the server's reply must be readable
     * by Gson as a string value rather than an object.
     */
    @POST("login/verifyPhone")
    fun verifyPhone(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Body body: RequestPojoData
    ): Call<String>

    /**
     * Path values are URL-encoded, so a slash inside user or addReferral becomes %2F and adds no
     * segment. A null value in queryMap makes Retrofit throw when the request is built, and an
     * empty map adds no query string.
     */
    @POST("user/{user}/addReferral/{addReferral}")
    fun apiCheckCode(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("user") user: String,
        @Path("addReferral") addReferral: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<ReferrealAdded>

    @POST("user/{userID}/addFriend/{referralCode}")
    fun apiAddFriend(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("userID") user: String,
        @Path("referralCode") referralCode: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<Success>

    /**
     * Sends both a Gson-serialized LoginPojoData body and the query map, as answerQuestion does.
     */
    @POST("user/{userID}/requestPayout")
    fun apiReuestPaypal(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("userID") user: String,
        @Body bodyData: LoginPojoData,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<Payout>

    /**
     * The trailing slash is kept, so user 42 requests .../api/user/42/ exactly.
     */
    @GET("user/{userID}/")
    fun getUser(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("userID") user: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<LoginDataRefresh>

    @GET("quiz/getCurrentQuizzes")
    fun getCurrentQuizzes(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<ArrayList<QuizItem>>

    /**
     * Returns an untyped JsonObject, so callers read answers by field name, and a change in the
     * response shape surfaces only at those reads.
     */
    @GET("user/{userID}/answers/{quizID}")
    fun getAnswerQuizes(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("userID") user: String,
        @Path("quizID") quiz: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<JsonObject>

    @GET("login/promoWheel")
    fun getPromoWheel(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<Specs>

    @GET("user/{userID}/friendLeaderboard/{quizID}/{answerNumber}")
    fun getFriendLeaderBoard(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("userID") user: String,
        @Path("quizID") quiz: String,
        @Path("answerNumber") answerNumber: Int,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<ArrayList<FriendScoreboard>>

    @GET("user/{userID}/getAblyKey")
    fun getABLY(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("userID") user: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<AblyResponse>

    /**
     * Int path values are written as text: quiz abc, answerNumber 3 and pageNumber 0 give
     * quiz/abc/leaderboard/3/0.
     */
    @GET("quiz/{quiz}/leaderboard/{answerNumber}/{pageNumber}")
    fun getScoreboard(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("quiz") quiz: String,
        @Path("answerNumber") answerNumber: Int,
        @Path("pageNumber") pageNumber: Int,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<ArrayList<LeaderBoard>>

    @GET("user/{user}/affiliate/currentAffiliates")
    fun getStores(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("user") user: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<ArrayList<Store>>

    @POST("user/{userID}/answerQuestion/{quizID}/{question}")
    fun answerQuestion(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("userID") user: String,
        @Path("quizID") quiz: String,
        @Path("question") question: String,
        @Body body: LoginPojoData,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<Success>

    /**
     * The only method without parameters. Its path resolves against whichever base the proxy was
     * built with: through api1 it lands under the bucket base, and through api or apiNew under the
     * API base.
     */
    @GET("bootstrap/prod-quizapp-bootstrap.json")
    fun getTermsAndCond(): Call<Terms>

    /**
     * amount is an Int placed in the path, so 25 requests .../requestCode/25.
     */
    @POST("user/{user}/affiliate/{affiliateID}/requestCode/{amount}")
    fun apiRedemCode(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("user") user: String,
        @Path("affiliateID") affiliateID: String,
        @Path("amount") amount: Int,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<RedemeCode>

    @GET("quiz/{quiz}")
    fun getQuiz(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("quiz") quiz: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<QuizDetails>

    @GET("user/{userID}/friends")
    fun getFriends(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("userID") user: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<FriendResponse>

    /**
     * Takes no query map, so only the two headers and the encoded username are sent.
     */
    @GET("login/username/{username}")
    fun requestUsername(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("username") user: String
    ): Call<UserExistData>

    /**
     * Returns a single MyQuiz, not a list as getCurrentQuizzes does, so the response must be a
     * JSON object.
     */
    @GET("user/{userID}/quizzes")
    fun getMyQuizzes(
        @Header("Content-Type") content_type: String,
        @Header("X-Api-Version") version: String,
        @Path("userID") user: String,
        @QueryMap queryMap: HashMap<String, String>
    ): Call<MyQuiz>
}
