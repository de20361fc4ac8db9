package com.ralvanex.yam.domain.copy;

import javax.enterprise.context.ApplicationScoped;

/**
 * The application's CopyGroupProducer: the default copy groups with the exclusions of
 * CopyGroupProducer and no further refinement.
 */
@ApplicationScoped
public class YamCopyGroupProducer extends CopyGroupProducer {

}
