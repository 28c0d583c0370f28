// Stands in for the host platform (not part of the product): the base bean of its classes, here only its log.
package weaver.general;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseBean.class);

    public void writeLog(Object message) {
        LOGGER.debug(String.valueOf(message));
    }
}
