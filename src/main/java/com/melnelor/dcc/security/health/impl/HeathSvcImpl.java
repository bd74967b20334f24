/*
 * Probes each configured application node with an HTTP GET to its URL prefix plus a fixed health
 * path, and treats any status other than 200, or any I/O failure, as the node being unreachable.
 * On failure it looks up the node's application and that application's notified user. It then
 * sends a message to that user through every MessageSender bean found in the Spring context. The
 * no-argument checkAppHealth loads all health configurations and runs the single-node check on
 * each in turn, on the calling thread.
 */
package com.melnelor.dcc.security.health.impl;

import com.melnelor.bdf.base.ext.MessageSender;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.dcc.security.account.entity.UserEntity;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.authorization.api.App;
import com.melnelor.dcc.security.authorization.api.AppDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.AppHealthConfigEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.AppHealthConfigRepo;
import com.melnelor.dcc.security.health.api.HeathSvc;
import com.melnelor.dcc.security.shiro.SpringContextHolder;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HeathSvcImpl implements HeathSvc {

    Logger logger = LoggerFactory.getLogger(getClass());

    private static final String HEALTH_SUFFIX = "/h/health";

    // 连接和读取都有超时，不响应的节点按无法访问处理，不会卡住其余节点的检查
    CloseableHttpClient httpClient = HttpClients.custom().setDefaultRequestConfig(
            RequestConfig.custom().setConnectTimeout(5000).setSocketTimeout(5000).build()).build();


    @Autowired
    AppHealthConfigRepo appHealthConfigRepo;

    @Autowired
    AppDmn appDmn;

    @Autowired
    UserSvc userSvc;


    @Override
    public void checkAppHealth() {
        // Every stored configuration is checked; an empty repository means no requests and no
        // notifications.
        List<AppHealthConfigEntity> appHealthConfs = appHealthConfigRepo.findAll();
        for (AppHealthConfigEntity appHealthConfigEntity : appHealthConfs) {
            checkAppHealth(appHealthConfigEntity);
        }
    }

    public void checkAppHealth(AppHealthConfigEntity appHealthConfigEntity) {
        // A configuration with a blank prefix is skipped silently, with no request and no
        // notification.
        if (StringUtils.isNotBlank(appHealthConfigEntity.getNodeUrlPrefix())) {
            String prefix = appHealthConfigEntity.getNodeUrlPrefix();
            if (prefix.endsWith("/")) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            String url = prefix + HEALTH_SUFFIX;
            HttpUriRequest httpUriRequest = new HttpGet(url);
            // try-with-resources closes the response, which releases its connection back to the
            // shared client before the next node is checked.
            try (CloseableHttpResponse resp = httpClient.execute(httpUriRequest)) {
                StatusLine status = resp.getStatusLine();
                // Only an exact 200 passes; other success codes such as 204 are reported as
                // unreachable too.
                if(HttpStatus.SC_OK != status.getStatusCode()) {
                    sendAppInvalidNotification(appHealthConfigEntity);

                }
            } catch (IOException e) {
                // Connection errors and timeouts end up here and are both logged and notified,
                // just like a bad status.
                logger.error(String.format("访问%s出错", url), e);
                sendAppInvalidNotification(appHealthConfigEntity);
            }
        }
    }


    private void sendAppInvalidNotification(AppHealthConfigEntity appHealthConfigEntity) {
        // Senders are looked up from the application context on each failure. If none are
        // registered, the method returns before any app or user lookup.
        Map<String, MessageSender> messageSenderMaps = SpringContextHolder.getApplicationContext().getBeansOfType(MessageSender.class);
        Collection<MessageSender> messageSenders = messageSenderMaps.values();
        if(CollectionUtil.isNotEmpty(messageSenders)) {
            String appGuid = appHealthConfigEntity.getAppGuid();
            if(StringUtils.isNotBlank(appGuid)) {
                // Only the first app returned for the GUID is used.
                List<App> apps = appDmn.findByGuids(Arrays.asList(appGuid));
                if(CollectionUtil.isNotEmpty(apps)) {
                    App app = apps.get(0);
                    // An app without a notified user produces no message at all.
                    if(StringUtils.isNotBlank(app.getNotifiedUserGuid())) {
                        UserEntity user = userSvc.loadByGuid(app.getNotifiedUserGuid());
                        String message = String.format("应用【%s】的节点【%s】无法访问！", app.getName(),
                                appHealthConfigEntity.getNodeUrlPrefix());
                        // Each sender receives the same login name and text.
                        for(MessageSender sender : messageSenders) {
                            sender.send(user.getLoginName(), message);
                        }
                    }
                }
            }
        }
    }
}
