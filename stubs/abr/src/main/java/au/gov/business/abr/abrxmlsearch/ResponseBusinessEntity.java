/* Stand-in for the ABR ABN Lookup client (au.gov.business.abr.abrxmlsearch.ResponseBusinessEntity, generated from a WSDL that is not available): only the members yam calls. */
package au.gov.business.abr.abrxmlsearch;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The register's details of one business, as found by ABN.
 */
@Getter
@Setter
@ToString
public class ResponseBusinessEntity {

    private final List<IdentifierType> ABN = new ArrayList<>();

    /** Its toString is the date as yyyy-MM-dd. */
    private LocalDate recordLastUpdatedDate;

    /** An OrganisationName, or an IndividualName for a sole trader. */
    private final List<Object> mainNameOrLegalName = new ArrayList<>();

    private String ASICNumber;

    private final List<EntityStatus> entityStatus = new ArrayList<>();

    private EntityType entityType;

    private final List<OrganisationName> mainTradingName = new ArrayList<>();

    private final List<AddressSimple> mainBusinessPhysicalAddress = new ArrayList<>();

    /**
     * "Active" or "Cancelled".
     */
    @Getter
    @ToString
    @AllArgsConstructor
    public static class EntityStatus {

        private String entityStatusCode;
    }

    /**
     * The kind of entity, e.g. "Australian Private Company".
     */
    @Getter
    @ToString
    @AllArgsConstructor
    public static class EntityType {

        private String entityDescription;
    }
}
