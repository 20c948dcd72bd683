package app.core;

public interface ApiService {

    @HttpGet("app-api/promotion/article/page?pageNo=1&pageSize=100")
    ApiCall<HttpBody> getArticlePage();

    @HttpGet("app-api/promotion/article/get")
    ApiCall<HttpBody> getArticle(@QueryParam("id") long id);

    @HttpGet("app-api/product/spu/page?pageNo=1&pageSize=100")
    ApiCall<HttpBody> getProductPage();

    @HttpGet("app-api/product/spu/get-detail")
    ApiCall<HttpBody> getProductDetail(@QueryParam("id") long id);

    @HttpGet("app-api/vm/contact-config")
    ApiCall<HttpBody> getContactConfig();

    @HttpGet("app-api/vm/legal-config")
    ApiCall<HttpBody> getLegalConfig();

    @HttpGet("app-api/vm/app-update/check")
    ApiCall<HttpBody> checkAppUpdate(
            @HeaderParam("X-VM-App-Version") String appVersion,
            @HeaderParam("X-VM-App-Channel") String appChannel,
            @HeaderParam("X-VM-App-Package") String appPackage
    );
}
