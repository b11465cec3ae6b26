package jalvelix;

/**
 * Column converter of IoTProductModel.extraInfo, a DeviceLayoutPayload stored as JSON.
 */
public class ProductModelInfoConverter extends DeviceLayoutPayloadConverter {
}
