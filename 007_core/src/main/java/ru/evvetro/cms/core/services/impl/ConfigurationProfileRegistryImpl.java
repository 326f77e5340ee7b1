/*
 * Keeps configuration profiles in a JDBC repository, notifies registered listeners after add,
 * remove and update, and links profiles to devices through the profile id stored in each device
 * registry entry. Updating or binding a profile looks up the profile's driver in the drivers
 * registry, asks that driver's configurable device factory to build a DeviceConfiguration from the
 * profile's model and configuration string, and imports it into Configurable devices. Removing a
 * profile first clears its id from every device entry that points to it. Profiles can also be
 * written to and read from an XML file whose root holds ConfigurationProfile elements with Name,
 * Model, Driver and a nested configuration element. Both registries are taken from Activator once,
 * in the constructor.
 */
package ru.evvetro.cms.core.services.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.evvetro.cms.core.Activator;
import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.configuration.DeserializeConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.ImportConfigurationException;
import ru.evvetro.cms.core.exceptions.configuration.NotSupportedModelException;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.CanNotAddConfigurationProfileException;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.CanNotBindConfigurationProfileException;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.CanNotGetConfigurationProfileException;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.CanNotRemoveConfigurationProfileException;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.CanNotUnbindConfigurationProfileException;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.CanNotUpdateConfigurationProfileException;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.ConfigurationProfileException;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.ExportConfigurationProfileException;
import ru.evvetro.cms.core.exceptions.service.configurationprofile.ImportConfigurationProfileException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotUpdateDeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.device.configuration.Configurable;
import ru.evvetro.cms.core.interfaces.device.configuration.ConfigurableDeviceFactory;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.ConfigurationProfileRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcConfigurationProfileRepository;
import ru.evvetro.cms.core.services.ConfigurationProfileRegistry;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.DriversRegistry;
import ru.evvetro.cms.core.util.XMLHelper;

/**
 * Реализация сервиса хранения профилей конфигураций устройств
 */
public class ConfigurationProfileRegistryImpl implements ConfigurationProfileRegistry {
    private static Logger logger = LoggerFactory.getLogger(ConfigurationProfileRegistryImpl.class);

    /**
     * Message codes passed to the thrown exceptions; some are shared, e.g.
     * ERROR_MESSAGE_GET_DEVICES is used by getByModel, getAll and removesUseOfDeletedProfile, so
     * the code alone does not identify the failing method.
     */
    private static final String ERROR_MESSAGE_ADD = "ERROR_ADDING_DEVICE";
    private static final String ERROR_MESSAGE_BIND_ARGS_NULL = "REGISTERED_DEVICE_AND_PROFILE_SHOULD_NOT_BE_EQUAL_TO_NULL";
    private static final String ERROR_MESSAGE_BIND_DIFFERENT_MODELS = "DEVICE_MODEL_AND_MODEL_CONFIGURATION_PROFILE_IS_DIFFERENT";
    private static final String ERROR_MESSAGE_BIND_FAILED_TO_UPDATE_REGISTERED_DEVICE = "FAILED_TO_UPDATE_REGISTERED_DEVICE";
    private static final String ERROR_MESSAGE_BIND_FAILED_TO_GET_DEVICE = "FAILED_TO_GET_DEVICE";
    private static final String ERROR_MESSAGE_UNBIND = "COULD_NOT_UNBIND_DEVICE_PROFILE";
    private static final String ERROR_MESSAGE_ARGUMENT_CAN_NOT_BE_NULL = "ARGUMENT_CAN_NOT_BE_NULL";
    private static final String ERROR_MESSAGE_GET = "FAILED_TO_GET_CONFIGURATION_PROFILE";
    private static final String ERROR_MESSAGE_GET_DEVICES = "COULD_NOT_GET_DEVICE";
    private static final String ERROR_MESSAGE_REMOVE = "UNABLE_TO_REMOVE_CONFIGURATION_PROFILE";
    private static final String ERROR_MESSAGE_UPDATE = "COULD_NOT_UPDATE_CONFIGURATION_PROFILE";
    private static final String ERROR_MESSAGE_GET_DEVICE_FOR_UPDATE = "COULD_NOT_GET_DEVICE_TO_UPDATE_CONFIGURATION";
    private static final String ERROR_IMPORT_CONFIGURATION_PROFILES = "ERROR_IMPORTING_CONFIGURATION_PROFILES";
    private static final String ERROR_MESSAGE_FAILED_TO_GET_CONFIGURATION = "FAILED_TO_GET_THE_CONFIGURATION";

    /**
     * Element names of the import/export XML; export writes them exactly, import matches the
     * ConfigurationProfile element case-sensitively but its Name, Model, Driver and
     * Content-configuration children case-insensitively.
     */
    private static final String XML_ELEMENT_CONFIGURATION_PROFILES = "ConfigurationProfiles";
    private static final String XML_ELEMENT_CONFIGURATION_PROFILE = "ConfigurationProfile";
    private static final String XML_ELEMENT_NAME = "Name";
    private static final String XML_ELEMENT_MODEL = "Model";
    private static final String XML_ELEMENT_DRIVER = "Driver";
    private static final String XML_ELEMENT_CONTENT_CONFIGURATION = "Content-configuration";

    /**
     * Listeners called after a successful add, remove or update, in registration order; bind and
     * unbind notify nobody, and import notifies only through add.
     */
    private final List<ConfigurationProfileRegistryListener> listeners = new ArrayList<ConfigurationProfileRegistryListener>();

    private ConfigurationProfileRepository profileRepository = null; // Хранилище для профилей конфигураций устройств
    private DevicesRegistry devicesRegistry = null; // Хранилище которое хранит устройства
    private DriversRegistry driversRegistry = null; // Хранилище которое хранит драйвера

    /**
     * Opens the repository on the internal database connection and captures both registries from
     * Activator at this moment; a ClassNotFoundException or SQLException while setting up the
     * connection or repository aborts construction.
     */
    public ConfigurationProfileRegistryImpl() throws ClassNotFoundException, SQLException{
        profileRepository = new JdbcConfigurationProfileRepository(InternalDBConnectionProxy.getConnection());
        devicesRegistry = Activator.getDevicesRegistry();
        driversRegistry = Activator.getDriversRegistry();
    }

    /**
     * Добавляет профиль конфигурации в хранилище
     *
     * @param profile - Профиль конфигурации устройства
     */
    @Override
    public void add(ConfigurationProfile profile) throws ConfigurationProfileException {
        if (profile == null){
            throw new CanNotAddConfigurationProfileException(ERROR_MESSAGE_ARGUMENT_CAN_NOT_BE_NULL);
        }

        // Listeners run only after insert returns, so a PersistenceException skips every
        // notification and is wrapped; an exception thrown by a listener is not caught here and
        // reaches the caller although the profile is already stored.
        try {
            profileRepository.insert(profile);
            for (ConfigurationProfileRegistryListener listener : listeners){
                listener.notifyAdd(profile);
            }
        } catch (PersistenceException e) {
            throw new CanNotAddConfigurationProfileException(ERROR_MESSAGE_ADD, e);
        }
    }

    /**
     * Удаляет профиль конфигурации из хранилища
     *
     * @param profile - Профиль конфигурации устройства
     */
    @Override
    public void remove(ConfigurationProfile profile) throws ConfigurationProfileException {
        // The null check comes before any device entry is touched, so a null profile changes
        // nothing.
        if (profile == null){
            throw new CanNotRemoveConfigurationProfileException(ERROR_MESSAGE_ARGUMENT_CAN_NOT_BE_NULL);
        }

        // Удаляем упоминание об удаляемом профиле у устройств, которые используют его
        removesUseOfDeletedProfile(profile);

        // Runs after removesUseOfDeletedProfile has detached the devices; if the repository
        // removal fails, those entries stay detached while the profile remains stored.
        try {
            profileRepository.remove(profile);
            for (ConfigurationProfileRegistryListener listener : listeners){
                listener.notifyDelete(profile);
            }
        } catch (PersistenceException e) {
            throw new CanNotRemoveConfigurationProfileException(ERROR_MESSAGE_REMOVE, e);
        }
    }

    /**
     * Обновляет профиль конфигурации в хранилище
     * Для устройств, привязанных к обновляемому профилю, проставляем актуальную конфигурацию
     *
     * @param profile - Профиль конфигурации устройства
     */
    @Override
    public void update(ConfigurationProfile profile) throws ConfigurationProfileException {
        if (profile == null){
            throw new CanNotUpdateConfigurationProfileException(ERROR_MESSAGE_ARGUMENT_CAN_NOT_BE_NULL);
        }

        // Обновляем данные в БД
        try{
             // The database row is written first, so if building the configuration or listing
             // devices fails later, the stored profile is already the new one while devices and
             // listeners are not updated.
             profileRepository.update(profile);
        }catch(PersistenceException e){
            throw new CanNotUpdateConfigurationProfileException(ERROR_MESSAGE_UPDATE, e);
        }

        // Получаем конфигурацию обновленного профиля
        DeviceConfiguration configuration = getDeviceConfiguration(profile);
        // A null configuration stands for a missing driver, a factory that is not a
        // ConfigurableDeviceFactory, a deserialization error or an unsupported model; the specific
        // reason was already logged inside getDeviceConfiguration.
        if (configuration == null){
            throw new CanNotUpdateConfigurationProfileException(ERROR_MESSAGE_FAILED_TO_GET_CONFIGURATION);
        }

        // Обновляем конфигурации устройств
        try{
            // The device list is built completely before the loop starts, and every device gets
            // the same configuration object; an import failure on one device is only logged, so
            // the remaining devices and the listeners are still processed.
            for (Configurable configurable : getDeviceForUpdate(profile)){
                try {
                    configurable.importConfiguration(configuration);
                } catch (ImportConfigurationException e) {
                    logger.error("There was an error when applying configuration on the device", e);
                }
            }
        } catch (CanNotGetDeviceException e) {
            // Raised while collecting the devices, which happens before any import, so no device
            // has received the new configuration yet.
            throw new CanNotUpdateConfigurationProfileException(ERROR_MESSAGE_GET_DEVICE_FOR_UPDATE, e);
        }

        // Reached only when the row was updated, the configuration was built and the devices were
        // listed, even if some device imports failed.
        for (ConfigurationProfileRegistryListener listener : listeners){
            listener.notifyUpdate(profile);
        }
    }

    /**
     * Возвращает профиль конфигурации построенные для модели с идентификатором model
     *
     * @param model - Модель (марка) устройства
     * @return Коллекция профилей конфигурации
     */
    @Override
    public Collection<ConfigurationProfile> getByModel(String model) throws ConfigurationProfileException {
        // A null, empty or whitespace-only model is rejected with the null-argument code.
        // Filtering runs in memory over every stored profile with exact, case-sensitive equals; no
        // match yields an empty list, never null.
        if (model == null || model.trim().isEmpty()){
            throw new CanNotGetConfigurationProfileException(ERROR_MESSAGE_ARGUMENT_CAN_NOT_BE_NULL);
        }

        Collection<ConfigurationProfile> profiles = new ArrayList<ConfigurationProfile>();

        try{
            for (ConfigurationProfile profile : profileRepository.getAll()){
                if (profile.getModel().equals(model)) {
                    profiles.add(profile);
                }
            }
        } catch (PersistenceException e) {
            throw new CanNotGetConfigurationProfileException(ERROR_MESSAGE_GET_DEVICES, e);
        }

        return profiles;
    }

    /**
     * Возвращает коллекцию всех профилей конфигураций, что хранятся в данном реестре
     *
     * @return Коллекция профилей конфигураций
     */
    @Override
    public Collection<ConfigurationProfile> getAll() throws ConfigurationProfileException {
        try{
            // Returns the repository's collection as is, without filtering or wrapping.
            return profileRepository.getAll();
        } catch (PersistenceException e) {
            throw new CanNotGetConfigurationProfileException(ERROR_MESSAGE_GET_DEVICES, e);
        }
    }

    /**
     * Привязывает профиль конфигурации к зарегистрированному устройству
     *
     * @param deviceRegistryEntry
     */
    @Override
    public void bind(DeviceRegistryEntry deviceRegistryEntry, ConfigurationProfile profile) throws ConfigurationProfileException {
        if (profile == null || deviceRegistryEntry == null) {
            throw new CanNotBindConfigurationProfileException(ERROR_MESSAGE_BIND_ARGS_NULL);
        }

        // Проверяем соответствие модели устройства моделе для которой создается данный профиль
        if (!deviceRegistryEntry.getModel().equals(profile.getModel())){
            // The entry's model must equal the profile's model exactly, including case, before the
            // device is even looked up.
            throw new CanNotBindConfigurationProfileException(ERROR_MESSAGE_BIND_DIFFERENT_MODELS);
        }

        Device device;
        try {
            // The live device object is needed because the configuration is imported into it
            // directly, not just stored in the entry.
            device = devicesRegistry.getDevice(deviceRegistryEntry);
        } catch (CanNotGetDeviceException e) {
            throw new CanNotBindConfigurationProfileException(ERROR_MESSAGE_BIND_FAILED_TO_GET_DEVICE, e);
        }

        // A device that is not Configurable is rejected before the registry entry is changed, so
        // the binding is never saved for it.
        if (!(device instanceof Configurable)) {
            throw new CanNotBindConfigurationProfileException("Device is not configurable");
        }

        try {
            // Сохраняем привязку профиля в записи устройства
            DeviceRegistryEntry newDeviceRegistryEntry = new DeviceRegistryEntry(deviceRegistryEntry);
            // A copy of the entry gets the new profile id, and updateDevice receives the untouched
            // original together with the copy.
            newDeviceRegistryEntry.setProfileId(profile.getId());
            devicesRegistry.updateDevice(deviceRegistryEntry, newDeviceRegistryEntry);

            // Обновляем конфигурацию для устройства
            DeviceConfiguration configuration = getDeviceConfiguration(profile);
            // The binding is already saved at this point; if the configuration cannot be built or
            // imported, an exception is thrown but the entry keeps the new profile id.
            if (configuration == null){
                throw new CanNotBindConfigurationProfileException(ERROR_MESSAGE_FAILED_TO_GET_CONFIGURATION);
            }
            ((Configurable)device).importConfiguration(configuration);
        } catch (CanNotUpdateDeviceException e) {
            // Both failures below use the same message code; only the wrapped cause tells whether
            // saving the entry or importing the configuration failed.
            throw new CanNotBindConfigurationProfileException(ERROR_MESSAGE_BIND_FAILED_TO_UPDATE_REGISTERED_DEVICE, e);
        } catch (ImportConfigurationException e) {
            throw new CanNotBindConfigurationProfileException(ERROR_MESSAGE_BIND_FAILED_TO_UPDATE_REGISTERED_DEVICE, e);
        }
    }

    /**
     * Отвязываем профиль от устройства
     *
     * @param deviceRegistryEntry - Запись об иннициализации устройства
     */
    @Override
    public void unbind(DeviceRegistryEntry deviceRegistryEntry) throws ConfigurationProfileException {
        if (deviceRegistryEntry == null){
            throw new CanNotUnbindConfigurationProfileException(ERROR_MESSAGE_ARGUMENT_CAN_NOT_BE_NULL);
        }

        try {
            // Снимаем привязку профиля у записи устройства
            deviceRegistryEntry.setProfileId(null);
            // The caller's own entry object has its profile id cleared before the copy is made;
            // the device's current configuration is left as it is and no listener is notified.
            DeviceRegistryEntry newDeviceRegistryEntry = new DeviceRegistryEntry(deviceRegistryEntry);
            devicesRegistry.updateDevice(deviceRegistryEntry, newDeviceRegistryEntry);
        } catch (CanNotUpdateDeviceException e) {
            throw new CanNotUnbindConfigurationProfileException(ERROR_MESSAGE_UNBIND, e);
        }
    }

    /**
     * Пытается получить профиль по переданной записи об иннициализации устройства
     *
     * @param deviceRegistryEntry - Запись об иннициализации устройства
     * @return Профиль конфигурации устройства
     */
    @Override
    public ConfigurationProfile getByDevice(DeviceRegistryEntry deviceRegistryEntry) throws CanNotGetConfigurationProfileException {
        if (deviceRegistryEntry == null){
            throw new CanNotGetConfigurationProfileException(ERROR_MESSAGE_ARGUMENT_CAN_NOT_BE_NULL);
        }

        try {
            // The profile id is passed to getById unchecked, so for an entry with no bound profile
            // the result depends on what the repository does with a null id.
            return profileRepository.getById(deviceRegistryEntry.getProfileId());
        } catch (PersistenceException e) {
            throw new CanNotGetConfigurationProfileException(ERROR_MESSAGE_GET, e);
        }
    }

    /**
     * Возвращает коллекцию устройств для обновления конфигурации
     *
     * @param profile
     * @return Коллекция устройств для обновления конфигурации
     */
    private Collection<Configurable> getDeviceForUpdate(ConfigurationProfile profile) throws CanNotGetDeviceException {
        // Scans every registry entry, skips entries without a profile id, and keeps only devices
        // whose entry matches this profile's id, which the registry returns as non-null and which
        // are Configurable; the result may be empty.
        Collection<Configurable> devicesForUpdate = new ArrayList<Configurable>();

        for (DeviceRegistryEntry entry : devicesRegistry.getAll()){
            if (entry.getProfileId() != null) {
                if (profile.getId() == entry.getProfileId()) {
                    Device device = devicesRegistry.getDevice(entry);
                    if(device != null && device instanceof Configurable){
                        devicesForUpdate.add((Configurable) device);
                    }
                }
            }
        }

        return devicesForUpdate;
    }

    /**
     * Убирает упоминания о данном профиле в реестре устройств
     *
     * @param profile
     */
    private void removesUseOfDeletedProfile(ConfigurationProfile profile) throws ConfigurationProfileException{
        try {
            // Each matching entry is replaced by a copy with a null profile id; a failed
            // replacement is only logged so the other entries are still detached, while failing to
            // list entries aborts remove before the profile is deleted.
            for (DeviceRegistryEntry entry : devicesRegistry.getAll()) {
                if (entry.getProfileId() != null) {
                    if (profile.getId() == entry.getProfileId()) {
                        try {
                            DeviceRegistryEntry newEntry = new DeviceRegistryEntry(entry);
                            newEntry.setProfileId(null);
                            devicesRegistry.updateDevice(entry, newEntry);
                        } catch (CanNotUpdateDeviceException e) {
                            logger.warn("Failed to update the device:", e);
                        }
                    }
                }
            }
        } catch (CanNotGetDeviceException e) {
            throw new CanNotRemoveConfigurationProfileException(ERROR_MESSAGE_GET_DEVICES, e);
        }
    }

    @Override
    public void addListener(ConfigurationProfileRegistryListener configurationProfileRegistryListener) {
        // Adding the same listener twice makes it get every notification twice; removeListener
        // drops only the first occurrence.
        listeners.add(configurationProfileRegistryListener);
    }

    @Override
    public void removeListener(ConfigurationProfileRegistryListener configurationProfileRegistryListener) {
        listeners.remove(configurationProfileRegistryListener);
    }

    @Override
    public void importProfiles(String filePath) throws ImportConfigurationProfileException {
        File file = new File(filePath);
        Document doc = null;

        try {
            // The entity settings must be applied to the factory before newDocumentBuilder,
            // because builders take their configuration from the factory when created.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Запрещаем подстановку внешних сущностей из импортируемого файла
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(file);

            Element root = doc.getDocumentElement();
            // Only direct element children of the root are examined; the root's own name is not
            // checked, and children with any other name, text and comments are ignored.
            NodeList nodeList = root.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++){
                Node node = nodeList.item(i);
                if (node instanceof Element){
                    Element element = (Element) node;
                    String nodeName = node.getNodeName();
                    if(nodeName.equals(XML_ELEMENT_CONFIGURATION_PROFILE)){
                        ConfigurationProfile profile  = parseConfigurationProfile(element);
                        // A profile equal, by ConfigurationProfile.equals, to one already stored
                        // is skipped; getAll is reloaded for each element, so an element repeated
                        // in the same file is added once, and add stores the profile and notifies
                        // listeners.
                        if (profile != null && !getAll().contains(profile)){
                            add(profile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Error importing configuration profiles.", e);
            throw new ImportConfigurationProfileException(ERROR_IMPORT_CONFIGURATION_PROFILES, e);
        }
    }

    /**
     * Преобразовывает документ XML в профиль конфигурации
     *
     * @param root - корневой элемент документа XML
     * @return профиль конфигурации
     */
    private ConfigurationProfile parseConfigurationProfile(Element root){
        // A child that is missing leaves its field as an empty string, and a repeated child
        // overwrites the earlier value, so the last one wins; a profile is always returned, even
        // for an empty element.
        NodeList nodeList = root.getChildNodes();

        String name = "";
        String model = "";
        String driver = "";
        String configuration = "";

        for (int i = 0; i < nodeList.getLength(); i++){
            Node node = nodeList.item(i);
            if (node instanceof Element){
                Element element = (Element) node;
                String nodeName = node.getNodeName();
                if(nodeName.equalsIgnoreCase(XML_ELEMENT_NAME)){
                    name = node.getTextContent();
                } else if(nodeName.equalsIgnoreCase(XML_ELEMENT_MODEL)){
                    model = node.getTextContent();
                } else if (nodeName.equalsIgnoreCase(XML_ELEMENT_DRIVER)){
                    driver = node.getTextContent();
                }else if (nodeName.equalsIgnoreCase(XML_ELEMENT_CONTENT_CONFIGURATION)){
                    try {
                        // Only the first element child of Content-configuration is serialized,
                        // skipping any leading whitespace or comments; with no element child, or
                        // if conversion fails, the configuration stays an empty string.
                        Node configurationNode = element.getFirstChild();
                        while (configurationNode != null && !(configurationNode instanceof Element)) {
                            configurationNode = configurationNode.getNextSibling();
                        }
                        if (configurationNode instanceof Element) {
                            configuration = XMLHelper.elementToString((Element) configurationNode);
                        }
                    } catch (TransformerException e) {
                        logger.error("An error occurred while converting the configuration.", e);
                    }
                }
            }
        }

        // Logs the whole extracted configuration text at trace level.
        logger.trace(configuration);

        return new ConfigurationProfile(name, model, driver, configuration);
    }

    @Override
    public void exportProfiles(String filePath, List<ConfigurationProfile> profiles) throws ExportConfigurationProfileException {
        try {
            // Builds one ConfigurationProfile element per given profile in list order, then writes
            // the document to the file only after every profile has been converted.
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();

            Document doc = documentBuilder.newDocument();
            Element root = doc.createElement(XML_ELEMENT_CONFIGURATION_PROFILES);
            doc.appendChild(root);

            for (ConfigurationProfile profile : profiles) {
                Element profileElement = doc.createElement(XML_ELEMENT_CONFIGURATION_PROFILE);
                root.appendChild(profileElement);

                // Создаем элементы для полей профиля
                Element profileNameElement = doc.createElement(XML_ELEMENT_NAME);
                profileNameElement.appendChild(doc.createTextNode(profile.getName()));
                profileElement.appendChild(profileNameElement);

                Element profileModelElement = doc.createElement(XML_ELEMENT_MODEL);
                profileModelElement.appendChild(doc.createTextNode(profile.getModel()));
                profileElement.appendChild(profileModelElement);

                Element profileDriverElement = doc.createElement(XML_ELEMENT_DRIVER);
                profileDriverElement.appendChild(doc.createTextNode(profile.getDriver()));
                profileElement.appendChild(profileDriverElement);

                Element profileConfigurationElement = doc.createElement(XML_ELEMENT_CONTENT_CONFIGURATION);
                // The stored configuration string is parsed into its own document, so each
                // configuration must be well-formed XML with a single root element; one that fails
                // to parse aborts the export before any file is written.
                Document document = XMLHelper.stringToDocument(profile.getConfiguration());
                // importNode with deep copy moves the parsed element into the output document,
                // since DOM does not allow appending a node owned by a different Document.
                profileConfigurationElement.appendChild(doc.importNode(document.getDocumentElement(), true));
                profileElement.appendChild(profileConfigurationElement);
            }

            // write the content into xml file
            File file = new File(filePath);
            // The file is created or overwritten and filled with the string produced by
            // documentToSting, encoded with FileWriter's default charset.
            FileWriter fileStream = new FileWriter(file);
            fileStream.write(XMLHelper.documentToSting(doc));
            fileStream.flush();
            fileStream.close();
        } catch (ParserConfigurationException e) {
            logger.error("Failed to convert a string into a document.", e);
            throw new ExportConfigurationProfileException(e);
        } catch (DOMException e) {
            logger.error("Failed to create the element.", e);
            throw new ExportConfigurationProfileException(e);
        } catch (IOException e) {
            logger.error("Error IO.", e);
            throw new ExportConfigurationProfileException(e);
        } catch (TransformerException e) {
            logger.error("Error converting the document into a string" , e);
            throw new ExportConfigurationProfileException(e);
        } catch (SAXException e) {
            logger.error("Failed to convert a string into a document.", e);
            throw new ExportConfigurationProfileException(e);
        }
    }

    /**
     * Returns null instead of throwing when the driver named in the profile is not registered,
     * when its device factory is not a ConfigurableDeviceFactory, or when the factory cannot
     * deserialize the configuration or does not support the model; update and bind turn that null
     * into their own exceptions.
     */
    private DeviceConfiguration getDeviceConfiguration(final ConfigurationProfile profile){
        // Получаем драйвер, которым создан профиль
        Driver driver = driversRegistry.getDriver(profile.getDriver());
        if (driver == null){
            logger.error("Not found the driver with which you created profile");
            return null;
        }

        // The factory is checked before the cast below; both calls go to getDeviceFactory
        // separately.
        if (!(driver.getDeviceFactory() instanceof ConfigurableDeviceFactory)){
            logger.error("The factory does not support configuring devices.");
            return null;
        }

        ConfigurableDeviceFactory deviceFactory = (ConfigurableDeviceFactory) driver.getDeviceFactory();

        // Получаем конфигурацию устройства
        try {
            // The factory receives the model and the raw configuration string exactly as stored in
            // the profile.
            return deviceFactory.getDeviceConfiguration(profile.getModel(), profile.getConfiguration());
        } catch (DeserializeConfigurationException e) {
            logger.error("Error in deserializing configuration.", e);
            return null;
        } catch (NotSupportedModelException e) {
            logger.error("Model is not supported.", e);
            return null;
        }
    }
}
